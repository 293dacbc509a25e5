/*
 * Shows each product's title in a text row and passes the clicked product to the callback. The
 * list is fixed when the adapter is built, and the adapter never changes it.
 */
package de.zallarex.video.tv.cast.browser.lg.iab

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.SkuDetails
import de.zallarex.video.tv.cast.browser.lg.R

class ProductAdapter(
    private val list: List<SkuDetails>,
    private val onProductClicked: (SkuDetails) -> Unit
) :
    RecyclerView.Adapter<ProductAdapter.ProductViewHolder>() {

    class ProductViewHolder(private val textView: TextView) :
        RecyclerView.ViewHolder(textView) {
        fun getTextView(): TextView {
            return textView
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductAdapter.ProductViewHolder {
        // The item layout's root must be a TextView, or this cast throws.
        val textView = LayoutInflater.from(parent.context)
            .inflate(R.layout.product_item, parent, false) as TextView
        val viewHolder = ProductViewHolder(textView)
        // The position is read at click time rather than captured at creation, so a recycled row
        // maps to the product it currently shows.
        textView.setOnClickListener {
            onProductClicked(list[viewHolder.getAdapterPosition()])
        }
        return viewHolder
    }

    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
        holder.getTextView().text = list[position].getTitle()
    }

    override fun getItemCount() = list.size

}
