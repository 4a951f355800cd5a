package com.ixnelin.moment.listener

/** A page of the live room: told which page is shown, and (match pages) the match it shows. */
interface LiveTabListener {
    fun onPageSelected(index: Int) {}

    fun setTournamentId(tournamentId: String) {}
}
