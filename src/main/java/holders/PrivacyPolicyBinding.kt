/*
 * Inflates the privacy layout with no parent and looks up its web view and progress bar once, when
 * the binding is built.
 */
package holders

import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.R

class PrivacyPolicyBinding(val root: View) {
    val webView: WebView = root.findViewById(R.id.webView)
    val progressBar: View = root.findViewById(R.id.progressBar)

    companion object {
        fun inflate(inflater: LayoutInflater) = PrivacyPolicyBinding(inflater.inflate(R.layout.activity_privacy, null))
    }
}
