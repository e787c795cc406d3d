/*
 * Runnable that, when run, makes one of two calls on its Calndr, chosen by the mode fixed at
 * construction.
 */
package app.sunmoon;

import com.DaltaRo.SunMoonCal.Calndr;

public final class CalndrTask implements Runnable
{
    public final int mode;
    public final Calndr calndr;

    public CalndrTask(final Calndr calndr, final int mode) {
        this.mode = mode;
        this.calndr = calndr;
    }

    @Override
    public final void run() {
        // Only mode 0 calls clearBusy; every other value, negative ones included, calls
        // refresh(false).
        switch (this.mode)
        {
            case 0: {
                this.calndr.clearBusy();
                break;
            }
            default: {
                this.calndr.refresh(false);
                break;
            }
        }
    }
}
