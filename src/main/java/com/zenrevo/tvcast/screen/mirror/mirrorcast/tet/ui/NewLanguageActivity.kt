/*
 * Lists TutorialHelper's languages in a ListView, each row showing a label with its flag. A tap
 * stores the language code through the view model, reports RESULT_OK and closes the screen. When
 * the screen was started with isFirst set, it opens HomeActivity before closing.
 */
package com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import base.BaseActivity
import helpers.TutorialHelper

/** The languages with their flags; the chosen one is stored and this screen returns RESULT_OK. */
class NewLanguageActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val languages = TutorialHelper.languages
        val list = ListView(this)
        list.adapter = object : ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, languages.map { it.second }) {
            // Reuses the TextView that simple_list_item_1 builds and puts the flag on its start
            // side; the padding is in raw pixels.
            override fun getView(position: Int, convertView: View?, parent: ViewGroup) = (super.getView(position, convertView, parent) as TextView).apply {
                setCompoundDrawablesRelativeWithIntrinsicBounds(TutorialHelper.imageFor(languages[position].first), 0, 0, 0)
                compoundDrawablePadding = 32
            }
        }
        // Positions match the adapter's rows because its labels were mapped from the same list, in
        // the same order.
        list.setOnItemClickListener { _, _, position, _ -> choose(languages[position].first) }
        setContentView(list)
    }

    private fun choose(code: String) {
        viewModel().selectLanguage(code)
        setResult(RESULT_OK)
        if (intent.getBooleanExtra("isFirst", false)) startActivity(Intent(this, HomeActivity::class.java))
        finish()
    }
}
