/*
 * Stand-in for the ph.marc.pinger library, which no registry serves (see README): the listener
 * that Pinger reports each probe and the end of a run to.
 */
package ph.marc.pinger.intrfc;

import ph.marc.pinger.PingerResult;

public interface IPingerListener {

    void onCompletion(PingerResult result);

    void onError(String errStr);

    void onProgress(PingerResult result);
}
