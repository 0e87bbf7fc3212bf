package com.example.android_gdu_v2

enum class HudType {
    Success,
    Fail,
    Link,
    None
}
