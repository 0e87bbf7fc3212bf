/*
 * A RecyclerView adapter that shows a list of cloud file and folder entries, each with a name, an
 * icon, a size, a date, a share-status icon and either a checkbox or an option button. The
 * constructor's response list is the full data set, and filterList is what is actually displayed
 * and counted. getFilter matches names against a search string, replaces filterList with the
 * matches and redraws everything. onBindViewHolder reads filterList by position and calls
 * MyViewHolder.bind first, to wire the callbacks and reset the link icon, before it sets the mode,
 * selection, icon and info text for that row.
 */
package com.example.android_gdu_v2

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.example.android_gdu_v2.Model.ACSFileContent
import com.squareup.picasso.Picasso

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * response is the full list that filtering searches, and context is used only to resolve
 * background colours. showCheckbox is fixed for the adapter's lifetime, so every row is in either
 * selection mode or browse mode. selectListener receives the row position, not the item.
 */
class CloudFileRecyclerAdapter(
    var response:ArrayList<ACSFileContent>,
    val viewListener: (ACSFileContent) -> Unit,
    val optionListener: (ACSFileContent) -> Unit,
    val showCheckbox: Boolean,
    val selectListener: (Int) -> Unit,
    val context: Context): RecyclerView.Adapter<CloudFileRecyclerAdapter.MyViewHolder>(),
    Filterable{



    /**
     * The init block makes filterList the same ArrayList object as response, not a copy. Until a
     * non-empty search publishes a separate list, adding to or removing from response changes what
     * is displayed.
     */
    var filterList: ArrayList<ACSFileContent> = ArrayList()
    init {
        filterList = response
    }


    /**
     * Looks up each child view once, when the row is inflated, so that rebinding a recycled row
     * doesn't search the view tree again.
     */
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val fileResponseImageView: ImageView = itemView.findViewById(R.id.fileResponseImageView)
        val fileResponseTextView: TextView = itemView.findViewById(R.id.fileResponseTextView)
        val fileResponseInfoLayoutView: LinearLayout = itemView.findViewById(R.id.fileInfoLayout)
        val fileResponseInfoSizeTextView: TextView = itemView.findViewById(R.id.fileSize)
        val fileResponseInfoModifiedDateTextView: TextView = itemView.findViewById(R.id.fileModifiedDate)
        val fileResponseInfoLinkStatus: ImageView = itemView.findViewById(R.id.linkStatus)
        val fileCheckBox: CheckBox = itemView.findViewById(R.id.checkbox)
        val fileOption: ImageButton = itemView.findViewById(R.id.optionBtn)
        val recyclerLayout: LinearLayout = itemView.findViewById(R.id.recyclerLayout)
        val checkboxLayout: LinearLayout = itemView.findViewById(R.id.checkboxLayout)

        /**
         * Row clicks go to viewListener only in browse mode, and because showCheckbox never
         * changes, a recycled holder never carries a row listener from the other mode. The
         * checkbox callback captures the position at bind time, which is an index into filterList,
         * so while a search is active it indexes the filtered list rather than response.
         */
        fun bind(filedata: ACSFileContent, viewListener: (ACSFileContent) -> Unit, optionListener: (ACSFileContent) -> Unit, position: Int, selectListener: (Int) -> Unit, showCheckbox: Boolean){
            if(!showCheckbox)
            itemView.findViewById<LinearLayout>(R.id.fileResponseContainer).setOnClickListener {
                viewListener(filedata)
            }
            itemView.findViewById<ImageButton>(R.id.optionBtn).setOnClickListener {
                optionListener(filedata)
            }
            itemView.findViewById<CheckBox>(R.id.checkbox).setOnClickListener {
                selectListener.invoke(position)
            }
            // Reset to visible on every bind because holders are recycled. onBindViewHolder hides
            // it again afterwards when the share status is 0, and without this reset a row that
            // was once hidden would stay hidden after reuse.
            itemView.findViewById<ImageView>(R.id.linkStatus).visibility = View.VISIBLE



        }
    }


    /**
     * Passing false for attachToRoot lets the RecyclerView attach the row itself while still
     * applying the parent's layout params.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.cloud_file_recycler_adapter, parent, false)
        return MyViewHolder(itemView)
    }

    /**
     * Counts the displayed list, so a search with no matches gives zero rows even when response is
     * not empty.
     */
    override fun getItemCount(): Int = filterList.size


    override fun getFilter(): Filter {
        return object : Filter(){
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                // A null constraint turns into the text "null" through Kotlin's toString and is
                // matched like any other query.
                val search = constraint.toString()
                // An empty search restores the full response list. Otherwise names are matched by
                // case-insensitive substring against the lowercased query. This runs on the filter's
                // worker thread, so filterList itself changes only in publishResults.
                val filtered: ArrayList<ACSFileContent>
                if (search.isEmpty()){
                    filtered = response
                } else {


                    val result = ArrayList<ACSFileContent>()

                    response.forEach {
                        // String.lowercase uses the root locale, so the query "Rep" matches
                        // "annual_report.pdf" regardless of device language.
                        if (it.name.lowercase().contains(search.lowercase())) {
                            result.add(it)
                        }
                    }
                    filtered = result


                }
                val filterResults = FilterResults()
                filterResults.values = filtered

                return filterResults
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                // Filter calls this on the main thread, which is where filterList may be swapped
                // and the adapter notified. For an empty query the published list is response
                // itself, so the two names share one object again.
                filterList = results?.values as ArrayList<ACSFileContent>
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Reads the text as UTC by default. SimpleDateFormat.parse throws ParseException when the
     * start of the text doesn't fit the pattern, and that exception reaches onBindViewHolder.
     */
    fun toDate(
        date: String,
        dateFormat: String = "yyyy-MM-dd HH:mm:ss",
        timeZone: TimeZone = TimeZone.getTimeZone("UTC")
    ): Date {
        val parser = SimpleDateFormat(dateFormat, Locale.getDefault())
        parser.timeZone = timeZone
        return parser.parse(date)
    }

    /**
     * Formats in the device's default zone. Paired with toDate's UTC parsing, a stored 10:00:00
     * appears as 12:00:00 on a device at UTC+2.
     */
    fun Date.formatTo(
        dateFormat: String, timeZone: TimeZone = TimeZone.getDefault()
    ): String {
        val formatter = SimpleDateFormat(dateFormat, Locale.getDefault())
        formatter.timeZone = timeZone
        return formatter.format(this)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        // bind runs before the rest of this method, so the link icon it makes visible can still be
        // hidden further down for unshared items.
        holder.bind(filterList[position], viewListener, optionListener, position, selectListener, showCheckbox)
        holder.fileResponseTextView.text = filterList[position].name
        // In selection mode the checkbox replaces the option button, and in browse mode the
        // reverse. Both views are set either way because the holder may come from another row.
        if (showCheckbox)
        {
            holder.checkboxLayout.visibility = View.VISIBLE
            holder.fileOption.visibility = View.GONE
        }
        else
        {
            holder.checkboxLayout.visibility = View.GONE
            holder.fileOption.visibility = View.VISIBLE
        }
        // The checkbox state and the grey or white background both come from isSelect and are
        // written on every bind, so a recycled row never shows a stale selection.
        holder.fileCheckBox.isChecked = filterList[position].isSelect
        if (filterList[position].isSelect)
            holder.recyclerLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.bannerGrey))
        else
            holder.recyclerLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.colorWhite))

        // This only ever hides the icon; bind is what shows it again.
        if (filterList[position].fileShareStatus == 0)
            holder.fileResponseInfoLinkStatus.visibility = View.GONE

        // Folders get a fixed icon and no size. The date view shows created_at, converted from UTC
        // to local time.
        if(filterList[position].isFolder){
            Picasso.get().load(R.mipmap.icon_folder_grey).into(holder.fileResponseImageView)
            holder.fileResponseInfoLayoutView.visibility = View.VISIBLE
            holder.fileResponseInfoSizeTextView.visibility = View.GONE
            holder.fileResponseInfoModifiedDateTextView.text = toDate(filterList[position].created_at).formatTo("yyyy-MM-dd HH:mm:ss")
        }
        else{
            // Icon chosen by file extension unless a thumbnail is available
            if(filterList[position].thumbnailRaw?.isNotEmpty() == true){
                // Whether a thumbnail exists is decided by thumbnailRaw being non-empty, but the
                // image is loaded from thumbnailLink, with a loading placeholder shown until it
                // arrives.
                Picasso.get().load(filterList[position].thumbnailLink)
                    .placeholder(R.mipmap.icon_loading).into(holder.fileResponseImageView)
            }
            else if(filterList[position].name.contains(".raw", true)
                ||filterList[position].name.contains(".arw",true)
                ||filterList[position].name.contains(".cr2",true)
                ||filterList[position].name.contains(".nrw",true)
                ||filterList[position].name.contains(".k25",true)
                ||filterList[position].name.contains(".bmp",true)
                ||filterList[position].name.contains(".dib",true)
                ||filterList[position].name.contains(".heif",true)
                ||filterList[position].name.contains(".heic",true)
                ||filterList[position].name.contains(".eps",true)
                ||filterList[position].name.endsWith(".ai",true)
                ||filterList[position].name.contains(".svg",true)
                ||filterList[position].name.contains(".svgz",true)
                ||filterList[position].name.contains(".ind",true)
                ||filterList[position].name.contains(".indd",true)
                ||filterList[position].name.contains(".indt",true)
                ||filterList[position].name.contains(".tiff",true)
                ||filterList[position].name.contains(".tif",true)
                ||filterList[position].name.contains(".webp",true)
                ||filterList[position].name.contains(".gif",true)
                ||filterList[position].name.contains(".png",true)
                ||filterList[position].name.contains(".jpg",true)
                ||filterList[position].name.contains(".jpeg",true)
                ||filterList[position].name.contains(".jpe",true)
                ||filterList[position].name.contains(".jif",true)
                ||filterList[position].name.contains(".jfif",true)
                ||filterList[position].name.contains(".jfi",true)
                )
                // The tests use contains, not endsWith (only ".ai" uses endsWith), and the
                // branches are tried in order, so "chart.png.txt" gets the photo icon because the
                // image branch comes before the text branch.
                Picasso.get().load(R.mipmap.icon_photo).into(holder.fileResponseImageView)
            else if(filterList[position].name.contains(".WEBM", true)
                ||filterList[position].name.contains(".MPG",true)
                ||filterList[position].name.contains(".MP2",true)
                ||filterList[position].name.contains(".MPEG",true)
                ||filterList[position].name.contains(".MPE",true)
                ||filterList[position].name.contains(".MPV",true)
                ||filterList[position].name.contains(".mp4",true)
                ||filterList[position].name.contains(".M4P",true)
                ||filterList[position].name.contains(".M4V",true)
                ||filterList[position].name.contains(".AVI",true)
                ||filterList[position].name.contains(".WMV",true)
                ||filterList[position].name.contains(".MOV",true)
                ||filterList[position].name.contains(".QT",true)
                ||filterList[position].name.contains(".FLV",true)
                ||filterList[position].name.contains(".SWF",true)
                ||filterList[position].name.contains(".AVCHD",true)
                )
                // ignoreCase is true, so the upper-case patterns match lower-case names too:
                // "clip.mov" matches ".MOV".
                Picasso.get().load(R.mipmap.icon_video).into(holder.fileResponseImageView)
            else if(filterList[position].name.contains(".mp3", true)
                ||filterList[position].name.contains(".wav",true)
                ||filterList[position].name.contains(".aac",true)
                ||filterList[position].name.contains(".ogg",true)
                ||filterList[position].name.contains(".flac",true)
                ||filterList[position].name.contains(".alac",true)
                ||filterList[position].name.contains(".aiff",true)
                ||filterList[position].name.contains(".dsd",true)
                ||filterList[position].name.contains(".wma",true)
                ||filterList[position].name.contains(".pcm",true)
                )
                Picasso.get().load(R.mipmap.icon_audio).into(holder.fileResponseImageView)
            else if(filterList[position].name.contains(".txt", true)
                ||filterList[position].name.contains(".odt",true)
                ||filterList[position].name.contains(".ods",true))
                // Plain text and OpenDocument text and spreadsheet names share the text icon.
                Picasso.get().load(R.mipmap.icon_txt).into(holder.fileResponseImageView)
            else if(filterList[position].name.contains(".pdf", true))
                Picasso.get().load(R.mipmap.icon_pdf).into(holder.fileResponseImageView)
            else if(filterList[position].name.contains(".ppt", true)
                ||filterList[position].name.contains(".pptx",true))
                Picasso.get().load(R.mipmap.icon_ppt).into(holder.fileResponseImageView)
            else if(filterList[position].name.contains(".xls", true)
                ||filterList[position].name.contains(".xlsx",true)
                ||filterList[position].name.contains(".csv",true))
                // Comma-separated files use the spreadsheet icon.
                Picasso.get().load(R.mipmap.icon_xls).into(holder.fileResponseImageView)
            else if(filterList[position].name.contains(".doc", true)
                ||filterList[position].name.contains(".docx",true))
                Picasso.get().load(R.mipmap.icon_doc).into(holder.fileResponseImageView)
            else if(filterList[position].name.contains(".htm", true)
                ||filterList[position].name.contains(".html",true))
                // Any file matching no branch gets the generic grey file icon.
                Picasso.get().load(R.mipmap.icon_html).into(holder.fileResponseImageView)
            else
                Picasso.get().load(R.mipmap.icon_file_grey).into(holder.fileResponseImageView)


            // Both views are set visible explicitly, because a recycled holder may come from a
            // folder row that hid the size.
            holder.fileResponseInfoLayoutView.visibility = View.VISIBLE
            holder.fileResponseInfoSizeTextView.visibility = View.VISIBLE
            // A null size throws NullPointerException here.
            val byte = filterList[position].size!!.toDouble()
            // The thresholds are 1024, 1024² and 1024³ bytes. For 1536 bytes, 1536/1024 = 1.5 is
            // passed to Methods.twoDigits and given the KB suffix.
            val res = when {
                byte < 1024 -> {
                    "${Methods.twoDigits(byte)} Bytes"
                }
                byte < 1048576 -> {
                    "${Methods.twoDigits(byte/1024)} KB"
                }
                byte < 1073741824 -> {
                    "${Methods.twoDigits(byte /1048576)} MB"
                }
                else -> {
                    "${Methods.twoDigits(byte/1073741824)} GB"
                }
            }
            // The trailing " | " separates the size from the date in the info line.
            holder.fileResponseInfoSizeTextView.text = "$res | "
            // Uses the same UTC-to-local conversion of created_at as folder rows.
            holder.fileResponseInfoModifiedDateTextView.text = toDate(filterList[position].created_at).formatTo("yyyy-MM-dd HH:mm:ss")

        }


    }

}
