/*
 * Holds a team's name and logo as two strings.
 */
package com.quanolix.app.model

data class TeamInfo(val name: String, val logo: String)
