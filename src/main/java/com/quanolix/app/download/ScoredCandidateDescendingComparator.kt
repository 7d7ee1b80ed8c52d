/*
 * Orders scored candidates highest score first by swapping compareValues arguments.
 */
package com.quanolix.app.download

internal class ScoredCandidateDescendingComparator : Comparator<ScoredCandidate> {
    override fun compare(a: ScoredCandidate, b: ScoredCandidate): Int = compareValues(b.score, a.score)
}
