/*
 * Sends a summary of one finished trip group as text through the BravoService. It loads the
 * group's inactive trips, stores the shift dates on BravoService.cifrador and the group's totals
 * on screen, then sends a header built from ticket texts 94, 96 and 97. After that it sends one
 * ticket (text 99) per trip, wrapped at 24 columns. Each ticket's values are stored on screen just
 * before that ticket is built, so the steps must run in this order.
 */
package ifac.td.taxi.stats;

import android.content.Context;

import com.td.taxi.CamposDatabase;
import com.td.taxi.ConversionUtils;

import ifac.td.taxi.database.repository.ServiceRepository;
import ifac.td.taxi.trip.Trip;
import ifac.td.taxi.helper.TicketManager;
import ifac.td.taxi.service.BravoService;

import java.util.List;
import java.util.Locale;

public class StatsSender implements Runnable {
    private final CamposDatabase screen;
    private final TicketManager messages;
    private final BravoService service;
    private final static String TAG = StatsSender.class.getName();
    private final int tripGroupId;

    public StatsSender(Context context, CamposDatabase screen, TicketManager messages, int tripGroupId) {
        this.screen = screen;
        this.messages = messages;
        // The context must be a BravoService; any other Context fails this cast with
        // ClassCastException.
        this.service = (BravoService) context;
        this.tripGroupId = tripGroupId;
    }

    @Override
    public void run() {
        List<Trip> trips = ServiceRepository.findByIdAndActive(tripGroupId, false);
        // An empty group sends nothing at all, not even the final empty text.
        if (!trips.isEmpty()) {


            // Uses the first trip's start and the last trip's end, in the order the repository
            // returns them.
            BravoService.cifrador.setCampo2(86, 6, trips.get(0).initDate);
            BravoService.cifrador.setCampo2(86, 7, trips.get(trips.size() - 1).endDate);
            BravoService.cifrador.setCampo2(86, 5, trips.get(0).shiftId + "");

            int totalTaximeter = 0, totalExtras = 0, totalTips = 0, totalTolls = 0;
            int totalCashAmount = 0, totalTaximeterCc = 0, totalTaximeterSubscriber = 0, totalCashTrips = 0;
            int totalTaximeterCcTrips = 0, totalTaximeterSubscriberTrips = 0;

            for (Trip trip : trips) {
                totalTaximeter += trip.taximeterAmount;
                totalExtras += trip.extras;
                totalTips += trip.tips;
                totalTolls += trip.tolls;
                // All trips add to the four amount totals, but only CASH, CC and SUBSCRIBER trips
                // add to the per-method sums and counts. A null paymentMethod throws here and
                // stops run.
                switch (trip.paymentMethod) {
                    case "CASH":
                        totalCashAmount += trip.totalAmount;
                        totalCashTrips++;
                        break;
                    case "CC":
                        totalTaximeterCc += trip.totalAmount;
                        totalTaximeterCcTrips++;
                        break;
                    case "SUBSCRIBER":
                        totalTaximeterSubscriber += trip.totalAmount;
                        totalTaximeterSubscriberTrips++;
                        break;
                }
            }

            screen.setCampo2(88, 3, String.format(Locale.US, "%d", totalTaximeter));
            screen.setCampo2(88, 6, String.format(Locale.US, "%d", totalExtras));
            screen.setCampo2(88, 9, String.format(Locale.US, "%d", totalTips));
            screen.setCampo2(88, 12, String.format(Locale.US, "%d", totalTolls));
            // Sum of the four totals. It can differ from the value stored under 21, which adds
            // totalAmount per known method. For example, a CASH trip with totalAmount 1500 and a
            // CC trip with 2000 give 3500 under 21 and a count of 2 under 22.
            screen.setCampo2(88, 15, String.format(Locale.US, "%d", totalTaximeter + totalExtras + totalTips + totalTolls));

            screen.setCampo2(88, 0, String.format(Locale.US, "%d", totalCashTrips));
            screen.setCampo2(88, 18, String.format(Locale.US, "%d", totalCashAmount));
            screen.setCampo2(88, 1, String.format(Locale.US, "%d", totalTaximeterCcTrips));
            screen.setCampo2(88, 19, String.format(Locale.US, "%d", totalTaximeterCc));
            screen.setCampo2(88, 2, String.format(Locale.US, "%d", totalTaximeterSubscriberTrips));
            screen.setCampo2(88, 20, String.format(Locale.US, "%d", totalTaximeterSubscriber));
            screen.setCampo2(88, 22, String.format(Locale.US, "%d", totalCashTrips + totalTaximeterCcTrips + totalTaximeterSubscriberTrips));
            screen.setCampo2(88, 21, String.format(Locale.US, "%d", totalCashAmount + totalTaximeterCc + totalTaximeterSubscriber));

            String header = messages.buildTicketText(94);
            header += messages.buildTicketText(96);
            header += messages.buildTicketText(97);
            service.sendText(header, false);

            for (int i = 0; i < trips.size(); i++) {
                Trip trip = trips.get(i);
                screen.setCampo2(87, 0, trip.id + "");
                // Sets exactly one of the three method flags to 1. For an unknown method none of
                // them is written, so the values from the previous trip remain.
                switch (trip.paymentMethod) {
                    case "CASH":
                        screen.setCampo2(87, 17, "1");
                        screen.setCampo2(87, 18, "0");
                        screen.setCampo2(87, 19, "0");
                        break;
                    case "CC":
                        screen.setCampo2(87, 17, "0");
                        screen.setCampo2(87, 18, "1");
                        screen.setCampo2(87, 19, "0");
                        break;
                    case "SUBSCRIBER":
                        screen.setCampo2(87, 17, "0");
                        screen.setCampo2(87, 18, "0");
                        screen.setCampo2(87, 19, "1");
                        break;
                }


                screen.setCampo2(86,23,"1");
                screen.setCampo2(86,22,"0");

                // Flag is 1 when the trip has any tip or toll.
                if (trip.tips > 0 || trip.tolls > 0) {
                    screen.setCampo2(87, 14, "1");
                } else {
                    screen.setCampo2(87, 14, "0");
                }
                // A null fare throws here.
                screen.setCampo2(87, 7, trip.fare.trim());
                screen.setCampo2(87, 2, trip.initDate);
                screen.setCampo2(87, 3, trip.endDate);
                screen.setCampo2(87, 6, trip.distance + "");
                if (trip.startAddress != null && !trip.startAddress.isEmpty())
                    screen.setCampo2(87, 4, trip.startAddress.trim());
                if (trip.endAddress != null && !trip.endAddress.isEmpty())
                    screen.setCampo2(87, 5, trip.endAddress.trim());
                screen.setCampo2(87, 1, String.format(Locale.US, "%d", trip.taximeterAmount));
                screen.setCampo2(87, 10, String.format(Locale.US, "%d", trip.extras));
                screen.setCampo2(87, 11, String.format(Locale.US, "%d", trip.tips));
                screen.setCampo2(87, 13, String.format(Locale.US, "%d", trip.tolls));
                screen.setCampo2(87, 12, String.format(Locale.US, "%d", trip.totalAmount));
                // totalAmount is stored under both 12 and 16.
                screen.setCampo2(87, 16, String.format(Locale.US, "%d", trip.totalAmount));
                String serviceTicket = messages.buildTicketText(99);
                // Wrapping at 24 columns happens after the ticket text is built, so the template
                // text itself is not limited to that width.
                serviceTicket = ConversionUtils.wrapLines(serviceTicket, 24);
                // The last ticket is printed with the final flag set
                if (i == trips.size() - 1) {
                    service.sendText(serviceTicket, true);
                } else {
                    service.sendText(serviceTicket, false);
                }

                // Pauses 200 ms between tickets. An interrupt is only printed: the loop goes on
                // and the thread's interrupt flag stays cleared.
                try {
                    Thread.sleep(200);
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }


            }

            // Sent after the last ticket, which has already gone out with true, as one more empty
            // text with the flag set.
            service.sendText("", true);

        }
    }
}
