/*
 * A TimerTask that, each time it runs, asks the display module it was built with to show the idle
 * screen; scheduling it repeatedly repeats that request.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener;

import java.util.TimerTask;

class IdleScreenTask extends TimerTask
{
    IdleScreenTask(MiuraDisplayModule miuradisplaymodule)
    {
        displayModule = miuradisplaymodule;
    }

    @Override
    public void run()
    {
        // the outcome of showing the idle screen is ignored
        displayModule.displayIdleScreen(new DisplayIdleScreenListener()
        {
            @Override
            public void failure(Accessory accessory, MposError mposerror)
            {
            }

            @Override
            public void success(Accessory accessory)
            {
            }
        });
    }

    /**
     * Set once in the constructor and used on every run.
     */
    final MiuraDisplayModule displayModule;
}
