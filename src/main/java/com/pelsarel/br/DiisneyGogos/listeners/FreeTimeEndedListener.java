package com.pelsarel.br.DiisneyGogos.listeners;

/**
 * Called by FreeTimePlugin, on its timer thread, when the free time runs out.
 */
public interface FreeTimeEndedListener {
    void timerEnded();
}
