package ifac.td.taxi.service;

/**
 * Runnable wrapper that calls BravoService.saveInvoice() on each run; instances come only from
 * create().
 */
final class BravoServiceTask implements Runnable {

   private final BravoService service;

   private BravoServiceTask(BravoService service) {
      this.service = service;
   }

   public static Runnable create(BravoService service) {
      return new BravoServiceTask(service);
   }

   @Override
   public void run() {
      service.saveInvoice();
   }
}
