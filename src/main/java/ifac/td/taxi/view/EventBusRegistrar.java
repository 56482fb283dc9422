package ifac.td.taxi.view;

import org.greenrobot.eventbus.EventBus;

/**
 * Clase que encapsula el registro/desregistro en el bus de eventos.
 */
public class EventBusRegistrar {
   /**
    * Both calls pass this object to the process-wide default EventBus instance.
    */
   public void register() {
      EventBus.getDefault().register(this);
   }
   public void unregister() {
      EventBus.getDefault().unregister(this);
   }
}
