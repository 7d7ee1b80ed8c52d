/*
 * Shows a list of countries as tappable flag pills, each with its flag emoji and a name in Arabic
 * or English depending on the stored language. The pill whose code matches the selected code is
 * highlighted. Tapping a pill makes that country the selected one, redraws every row so only it
 * stays highlighted, then passes the country to the click callback. Both list and selection
 * changes refresh all rows.
 */
package com.quanolix.app.ui

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.quanolix.app.R
import com.quanolix.app.data.UserPreferences
import com.quanolix.app.databinding.ItemCountryFlagBinding
import com.quanolix.app.model.CountryItem

class CountryFlagAdapter(
    private var countries: List<CountryItem>,
    private val userPrefs: UserPreferences,
    private val onCountryClick: (CountryItem) -> Unit
) : RecyclerView.Adapter<CountryFlagAdapter.FlagViewHolder>() {

    /**
     * Compared case-insensitively with each country's code; null highlights no pill.
     */
    private var selectedCountryCode: String? = null

    fun updateCountries(newList: List<CountryItem>) {
        countries = newList
        notifyDataSetChanged()
    }

    fun setSelectedCountry(code: String?) {
        selectedCountryCode = code
        // A full refresh is needed because the previously highlighted row's position is not
        // tracked, and that row must be redrawn too.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FlagViewHolder {
        val binding = ItemCountryFlagBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return FlagViewHolder(binding)
    }

    override fun onBindViewHolder(holder: FlagViewHolder, position: Int) {
        holder.bind(countries[position])
    }

    override fun getItemCount(): Int = countries.size

    inner class FlagViewHolder(private val binding: ItemCountryFlagBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(country: CountryItem) {
            // The language is read on every bind, so a language change shows after the next
            // refresh.
            val isAr = userPrefs.getLanguage() == "ar"
            binding.tvCountryFlagEmoji.text = country.flagEmoji
            binding.tvCountryName.text = if (isAr) country.nameAr else country.nameEn

            val isSelected = country.code.equals(selectedCountryCode, ignoreCase = true)
            // Both branches set the background and text color, because a recycled holder may still
            // carry the styling of a previously selected row.
            if (isSelected) {
                binding.layoutCountryFlagPill.setBackgroundResource(R.drawable.bg_pill_scarlet)
                binding.tvCountryName.setTextColor(Color.WHITE)
            } else {
                binding.layoutCountryFlagPill.setBackgroundResource(R.drawable.bg_pill_charcoal)
                binding.tvCountryName.setTextColor(ContextCompat.getColor(binding.root.context, R.color.text_primary))
            }

            binding.layoutCountryFlagPill.setOnClickListener {
                // The selection is updated before the callback runs, so the highlight moves
                // whatever the callback does.
                setSelectedCountry(country.code)
                onCountryClick(country)
            }
        }
    }
}
