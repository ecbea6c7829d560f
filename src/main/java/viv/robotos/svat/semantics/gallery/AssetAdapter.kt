/*
 * Shows a list of asset-backed preview images in a RecyclerView, each with a checkbox icon that
 * mirrors the item's selected flag. Callers supply the list and two callbacks: a tap on the
 * checkbox image reports the item through onCheckboxClick, and a tap elsewhere on the row reports
 * it through onItemClick. The adapter never changes selection itself, so the icon only changes
 * once the caller updates items and the row is bound again.
 */
package viv.robotos.svat.semantics.gallery

import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.imageview.ShapeableImageView

import viv.robotos.svat.R
import viv.robotos.svat.mmhuita.izzy.binhhde.AssetFile

class AssetAdapter(
    val onCheckboxClick: (AssetFile) -> Unit,
    private val onItemClick: (AssetFile) -> Unit
) : RecyclerView.Adapter<AssetAdapter.ItemViewHolder>() {

    /**
     * Assigning a new list does not notify the RecyclerView, so the caller must request the
     * redraw.
     */
    var items: List<AssetFile> = emptyList()

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)

        val view = layoutInflater.inflate(R.layout.mval_ty, parent, false)

        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.bindItem(items[position])
        // Holders are recycled, so the row listener is replaced on each bind and points at the
        // newly bound position.
        bindItemClick(holder, position)
    }

    private fun bindItemClick(holder: ItemViewHolder, position: Int) {
        holder.itemView.setOnClickListener {
            onItemClick(items[position])
        }
    }

    inner class ItemViewHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {

        fun bindItem(item: AssetFile) {
            rootView.apply {
                val imageView = findViewById<ShapeableImageView>(R.id.mImageItemView)
                // Previews are read from a fixed assets folder by previewName and decoded on every
                // bind, and use closes the stream afterwards.
                imageView.context.assets.open("xgffgszzdhs/${item.previewName}").use { inputStream ->
                    val bitmap = BitmapFactory.decodeStream(inputStream)
                    imageView.setImageBitmap(bitmap)
                }

                // This view gets its own listener, so taps on the checkbox go to onCheckboxClick
                // instead of the row's onItemClick.
                findViewById<ImageView>(R.id.mImageItemCheckbvox).setOnClickListener {
                    onCheckboxClick.invoke(item)
                }

                setCheckboxIcon(item)

            }
        }



        private fun setCheckboxIcon(item: AssetFile) {
            // A selected item gets cosf2 and an unselected one gets cosf3, reset on every bind so
            // a recycled row keeps no stale icon.
            val checkboxIcon = if (item.selected) {
                R.drawable.cosf2
            } else {
                R.drawable.cosf3
            }
            rootView.findViewById<ImageView>(R.id.mImageItemCheckbvox).setImageDrawable(
                ContextCompat.getDrawable(itemView.context, checkboxIcon)
            )

        }
    }

}
