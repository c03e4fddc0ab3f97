/*
 * Shows each attached document as a row with its title and page count, and reports taps on a row
 * or on its delete icon to the caller as an adapter position. The caller's click lambdas are
 * handed to every holder when it is created, so rebinding a holder to another document needs no
 * new listeners. Rows are read straight from documentList, so the caller must notify this adapter
 * after changing that list.
 */
package com.thegrizzlylabs.geniusfax.ui.fax

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.thegrizzlylabs.geniusfax.R
import com.thegrizzlylabs.geniusfax.model.Document

class AttachedDocumentAdapter(
    private val documentList: List<Document>,
    private val context: Context,
    private val onDeleteItemClicked: (position: Int) -> Unit,
    private val onItemClicked: (position: Int) -> Unit
) : RecyclerView.Adapter<AttachedDocumentAdapter.ViewHolder>() {

    /**
     * Listeners are set once in init and read the position only at click time, so a recycled
     * holder reports the item it currently shows.
     */
    class ViewHolder(view: View, onDeleteItemClicked: (position: Int) -> Unit, onItemClicked: (position: Int) -> Unit) : RecyclerView.ViewHolder(view) {
        val documentName: TextView = view.findViewById(R.id.document_name)
        val documentPageCount: TextView = view.findViewById(R.id.document_page_count)
        private val deleteButton: ImageView = view.findViewById(R.id.delete_document_icon)

        init {
            deleteButton.setOnClickListener {
                // adapterPosition is read at click time. It is RecyclerView.NO_POSITION (-1) while
                // the holder is not bound to an item, e.g. after its row was deleted; the tap is
                // ignored then.
                if (adapterPosition != RecyclerView.NO_POSITION) onDeleteItemClicked(adapterPosition)
            }

            // The row click uses the same unbound-holder check as the delete icon.
            view.setOnClickListener {
                if (adapterPosition != RecyclerView.NO_POSITION) onItemClicked(adapterPosition)
            }
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.attached_document_item, viewGroup, false)

        return ViewHolder(view, onDeleteItemClicked, onItemClicked)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // position stays within 0 until getItemCount(), since that count is documentList.size.
        val document = documentList[position]

        viewHolder.run {
            documentName.text = document.title
            // pageCount both picks the plural form and fills the number into it, so 1 uses the
            // singular text and 3 the plural.
            documentPageCount.text = context.resources.getQuantityString(R.plurals.ui_pages, document.pageCount, document.pageCount)
        }
    }

    override fun getItemCount() = documentList.size

}
