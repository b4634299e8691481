package adapters

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.R
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.data.models.TutorialsModel
import devices.DeviceItem

/** A list of one text row per item; a tap reports the item and its position. */
open class TextRowAdapter<T>(private val label: (T) -> String) : RecyclerView.Adapter<TextRowAdapter.Holder>() {
    private val items = ArrayList<T>()
    var onItemClick: (T, Int) -> Unit = { _, _ -> }

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(list: List<T>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(TextView(parent.context).apply { setPadding(32, 24, 32, 24); textSize = 18f })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.text.text = label(item)
        holder.text.setOnClickListener { onItemClick(item, holder.bindingAdapterPosition) }
    }
}

/** The TVs found on the network. */
class DevicesAdapter : TextRowAdapter<DeviceItem>({ it.name }) {
    fun setDevices(devices: MutableList<DeviceItem>) = setItems(devices)
    fun clear() = setItems(emptyList())
}

/** One page per model; the third page is the device page, which only onboarding updates. */
class TutorialsAdapter(private val isSetting: Boolean) : RecyclerView.Adapter<TutorialsAdapter.Page>() {
    private val pages = ArrayList<TutorialsModel>()

    class Page(val view: ViewGroup) : RecyclerView.ViewHolder(view)

    @SuppressLint("NotifyDataSetChanged")
    fun submitList(list: List<TutorialsModel>) {
        pages.clear()
        pages.addAll(list)
        notifyDataSetChanged()
    }

    fun updateItem(model: TutorialsModel) {
        if (isSetting || pages.size <= DEVICE_PAGE) return
        pages[DEVICE_PAGE] = model
        notifyItemChanged(DEVICE_PAGE)
    }

    override fun getItemCount() = pages.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Page(LayoutInflater.from(parent.context).inflate(R.layout.item_tutorial, parent, false) as ViewGroup)

    override fun onBindViewHolder(holder: Page, position: Int) {
        val page = pages[position]
        holder.view.findViewById<ImageView>(R.id.tutorialImage).setImageResource(page.imageRes)
        holder.view.findViewById<TextView>(R.id.tutorialTitle).setText(page.titleRes)
        holder.view.findViewById<TextView>(R.id.tutorialText).setText(page.textRes)
    }

    companion object {
        const val DEVICE_PAGE = 2
    }
}
