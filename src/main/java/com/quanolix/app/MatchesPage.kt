package com.quanolix.app

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.quanolix.app.ui.MatchesAdapter

/** Wires the matches page: the list, the sport pills, the search box and the refresh buttons. */
fun MainActivity.setupMatchesPage() {
    matchesAdapter = MatchesAdapter(emptyList(), userPrefs.getLanguage() == "ar") { match ->
        openInWebPlayer(match.playableEmbedUrl, match.name, match.league)
    }
    binding.rvMatches.layoutManager = LinearLayoutManager(this)
    binding.rvMatches.adapter = matchesAdapter

    val pills = mapOf(
        binding.pillMatchAll to "all",
        binding.pillMatchSoccer to "soccer",
        binding.pillMatchBasketball to "basketball",
        binding.pillMatchTennis to "tennis",
        binding.pillMatchRacing to "racing",
        binding.pillMatchCombat to "combat"
    )
    wirePills(pills) { category ->
        matchCategory = category
        reloadMatches(forceRefresh = false)
    }
    wireSearch(binding.etMatchesSearch, binding.btnClearMatchesSearch) { filterMatches(it) }
    binding.btnRefreshMatches.setOnClickListener { reloadMatches(forceRefresh = true) }
    binding.btnRetryMatches.setOnClickListener { reloadMatches(forceRefresh = true) }
}

/** Loads the matches of the selected sport, then applies the current search text. */
fun MainActivity.reloadMatches(forceRefresh: Boolean) {
    binding.pbMatchesLoading.visibility = View.VISIBLE
    binding.layoutMatchesEmpty.visibility = View.GONE
    launchPageLoad(MainActivity.Page.MATCHES) {
        loadMatches(matchCategory, forceRefresh)
        val query = binding.etMatchesSearch.text?.toString() ?: ""
        if (query.isNotBlank()) filterMatches(query)
    }
}

/** Narrows [MainActivity.allMatches] to those whose teams, title or league contain [query]. */
fun MainActivity.filterMatches(query: String) {
    val q = query.trim()
    val shown = if (q.isEmpty()) allMatches else allMatches.filter { m ->
        listOfNotNull(m.name, m.league, m.team1?.name, m.team2?.name).any { it.contains(q, ignoreCase = true) }
    }
    matchesAdapter.updateMatches(shown)
    binding.layoutMatchesEmpty.visibility = if (shown.isEmpty()) View.VISIBLE else View.GONE
    binding.tvMatchesEmptyText.text = getString(
        if (allMatches.isEmpty()) R.string.matches_empty else R.string.search_no_results
    )
}

/** Makes [pills] one choice, the first selected: a tap marks its pill and hands its value on. */
fun MainActivity.wirePills(pills: Map<TextView, String>, onSelect: (String) -> Unit) {
    pills.forEach { (pill, value) ->
        pill.setOnClickListener {
            pills.keys.forEach { markPill(it, it == pill) }
            onSelect(value)
        }
    }
    markPill(pills.keys.first(), true)
}

/** Hands each text of [field] to [onQuery]; [clear] shows while there is text and empties it. */
fun wireSearch(field: EditText, clear: View, onQuery: (String) -> Unit) {
    field.addTextChangedListener(SearchWatcher { query ->
        clear.visibility = if (query.isEmpty()) View.GONE else View.VISIBLE
        onQuery(query)
    })
    clear.setOnClickListener { field.setText("") }
}

/** Marks a filter pill as selected (scarlet) or not (charcoal). */
fun MainActivity.markPill(pill: TextView, selected: Boolean) {
    pill.isSelected = selected
    pill.setBackgroundResource(if (selected) R.drawable.bg_pill_scarlet else R.drawable.bg_pill_charcoal)
    pill.setTextColor(ContextCompat.getColor(this, if (selected) R.color.white else R.color.text_secondary))
}

/** A TextWatcher that hands each new text to [onChanged]. */
class SearchWatcher(private val onChanged: (String) -> Unit) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
    override fun afterTextChanged(s: Editable?) = onChanged(s?.toString() ?: "")
}
