package adapters

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.data.models.MediaItem
import media.CategoryItem

class CategoryListAdapter : TextRowAdapter<CategoryItem>({ it.name }) {
    var onCategoryClick: (String) -> Unit = {}

    init {
        onItemClick = { item, _ -> onCategoryClick(item.key) }
    }
}

/** The media files, as a list ([spanCount] 1) or a grid. */
class MediaAdapter : ListAdapter<MediaItem, MediaAdapter.Holder>(Diff) {
    var spanCount = 1
    var onItemClickListener: (Int) -> Unit = {}
    var onItemLongClickListener: (MediaItem, Int) -> Unit = { _, _ -> }

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(TextView(parent.context).apply { setPadding(32, 32, 32, 32); maxLines = if (spanCount == 1) 1 else 3 })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = getItem(position)
        holder.text.text = item.name
        holder.text.setOnClickListener { onItemClickListener(holder.bindingAdapterPosition) }
        holder.text.setOnLongClickListener {
            onItemLongClickListener(item, holder.bindingAdapterPosition)
            true
        }
    }

    private object Diff : DiffUtil.ItemCallback<MediaItem>() {
        override fun areItemsTheSame(oldItem: MediaItem, newItem: MediaItem) = oldItem.path == newItem.path
        override fun areContentsTheSame(oldItem: MediaItem, newItem: MediaItem) = oldItem == newItem
    }
}
