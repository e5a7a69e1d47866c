/*
 * Shows a section header row in the downloads list by writing the header's title into the season
 * header text view, tinted once at construction with the page paragraph color.
 */
package app.downloads.items

import android.view.ViewGroup
import app.databinding.DownloadsSeasonHeaderBinding
import app.downloads.list.DownloadListCallback
import app.extensions.ViewUtils
import app.ui.style.ButtonStyles
import com.farmjournalradio.my.farm.radio.R
import tv.accedo.one.app.downloads.DownloadsFragment
import tv.accedo.one.app.downloads.views.BaseDownloadViewHolder

/**
 * ViewHolder for section headers in the downloads list.
 *
 * Displays the header's title.
 */
class DownloadsHeaderViewHolder(
    parent: ViewGroup,
    private val binding: DownloadsSeasonHeaderBinding = DownloadsSeasonHeaderBinding.inflate(
        ViewUtils.getLayoutInflater(parent.context), parent, false
    )
) : BaseDownloadViewHolder(binding.root), DownloadListCallback.ItemHolder {
    /**
     * Nothing in this class assigns this flag, so isSelected reports false for every header row.
     */
    private var selected: Boolean = false

    init {
        binding.textSeasonHeader.setTextColor(
            ButtonStyles.getViewHolderColor(this, R.color.pageParagraphForeground)
        )
    }

    override fun isSelected(): Boolean = selected

    override fun bindHeader(oneDownloadHeader: DownloadsFragment.OneDownloadHeader) {
        binding.textSeasonHeader.text = oneDownloadHeader.title
    }
}
