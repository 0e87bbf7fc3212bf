/*
 * Lists five kinds of file and folder operation: delete, create, rename.
 */
package com.example.android_gdu_v2

enum class OperateType{
    DeleteFile,
    CreateFolder,
    DeleteFolder,
    RenameFile,
    RenameFolder
}
