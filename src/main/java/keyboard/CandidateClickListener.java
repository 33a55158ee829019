/*
 * Declares the callback through which a candidate view reports a tap, with both the candidate and
 * its index.
 */
package keyboard;

import com.brirevan.xtcime.nativeimpl.NativeCandidate;

/**
 * Tap on a candidate in the line (zone B) or grid (zone C) candidate views. position is the
 * candidate's index in the engine's list.
 */
public interface CandidateClickListener {
    void onCandidateClick(NativeCandidate candidate, int position);
}
