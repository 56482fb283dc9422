package com.td.taxi;

import java.util.Arrays;

/**
 * A dispatch sent by the central: the incoming one (BravoService.pendingDispatch) or the one the
 * driver accepted (BravoService.currentDispatch).
 * The frame holds one field per line ('\n'), in this order:
 * 0 the central's own key, 1 dispatch number (what identifies the dispatch: the answers to the
 * central carry it and the screens hand it back as DISP_NUMBER), 2 reference, 3 type ("1" = pickup at a taxi stop),
 * 4 pickup street, 5 street number, 6 city, 7 zone code, 8 zone name, 9 stop name,
 * 10 pickup coordinates (21 columns, as BravoService.parseLocation reads them), 11 pickup time,
 * 12 remarks, 13 description, 14 client name, 15 subscriber number, 16 subscriber user,
 * 17 authorization, 18 amount in cents, 19 auto accept ("1"), 20 can reject ("1"),
 * 21 card payment ("1"), 22 and 23 the card payment text lines, 24 ticket code,
 * 25 dispatch service ("1"), 26 dispatched by the central ("1"), 27 billing type,
 * 28 returns to dispatched allowed, 29 door alert ("1"), 30 pending text, 31 assign mode,
 * 32 to 37 destinations 1 to 6, 38 destination zone, 39 to 42 the labels of attributes 1 to 4,
 * 43 pin, 44 customer phone, 45 destination coordinates, 46 to 51 the coordinates of stops 1 to 6.
 * A missing field reads as "" (0 for numbers, false for flags).
 */
public class AttributeConfig {
    public static final char LINE_SEPARATOR = '\n';

    private static final int NUMBER = 1;
    private static final int REFERENCE = 2;
    private static final int TYPE = 3;
    private static final int STREET = 4;
    private static final int STREET_NUMBER = 5;
    private static final int CITY = 6;
    private static final int ZONE_CODE = 7;
    private static final int ZONE_NAME = 8;
    private static final int STOP_NAME = 9;
    private static final int COORDINATES = 10;
    private static final int PICKUP_TIME = 11;
    private static final int REMARKS = 12;
    private static final int DESCRIPTION = 13;
    private static final int CLIENT_NAME = 14;
    private static final int SUBSCRIBER = 15;
    private static final int USER = 16;
    private static final int AUTHORIZATION = 17;
    private static final int AMOUNT = 18;
    private static final int AUTO_ACCEPT = 19;
    private static final int CAN_REJECT = 20;
    private static final int CARD_PAYMENT = 21;
    private static final int LINE_1 = 22;
    private static final int LINE_2 = 23;
    private static final int TICKET_CODE = 24;
    private static final int DISPATCH_SERVICE = 25;
    private static final int BY_CENTRAL = 26;
    private static final int BILLING_TYPE = 27;
    private static final int RETURNS = 28;
    private static final int DOOR_ALERT = 29;
    private static final int PENDING_TEXT = 30;
    private static final int ASSIGN_MODE = 31;
    private static final int DESTINATION = 32;
    private static final int DESTINATION_COUNT = 6;
    private static final int DESTINATION_ZONE = 38;
    private static final int ATTRIBUTE_LABEL = 39;
    private static final int PIN = 43;
    private static final int CUSTOMER_PHONE = 44;
    private static final int DESTINATION_LAT_LONG = 45;
    private static final int STOP_LAT_LONG = 46;

    private String content = "";
    private String[] fields = new String[0];
    /**
     * The reason and time of the answer to the central; until an answer is given they are those
     * of a rejection (4, 255).
     */
    private int replyCode = 4;
    private int replyValue = 255;
    private int dispatchLevel = 0;
    private boolean enabled = false;
    private String activityData = "";
    private final int[] attributeValues = new int[4];

    public void parse(String frame) {
        content = frame;
        fields = frame.split(String.valueOf(LINE_SEPARATOR), -1);
        dispatchLevel = toInt(getField(RETURNS));
    }

    /**
     * Forgets the frame and the answer.
     */
    public void clear() {
        parse("");
        replyCode = 4;
        replyValue = 255;
        enabled = false;
        activityData = "";
        Arrays.fill(attributeValues, 0);
    }

    public String getContent() {
        return content;
    }

    public void setContent(String frame) {
        parse(frame);
    }

    public String getField(int index) {
        return index < fields.length ? fields[index] : "";
    }

    private boolean isSet(int index) {
        return getField(index).equals("1");
    }

    private static int toInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getId() {
        return getField(NUMBER);
    }

    public String getDispatchId() {
        return getId();
    }

    /**
     * The dispatch id, which the reject request carries.
     */
    public String getFlags() {
        return getId();
    }

    public String getCode() {
        return getId();
    }

    public String getDispatchNumber() {
        return getField(NUMBER);
    }

    public String getReference() {
        return getField(REFERENCE);
    }

    public String getDispatchType() {
        return getField(TYPE);
    }

    public String getDetailMiddleFlag() {
        return getDispatchType();
    }

    public String getStreet() {
        return getField(STREET);
    }

    public String getPickUpStreet() {
        return getStreet();
    }

    public String getHeaderFirst() {
        return getStreet();
    }

    public String getStreetNumber() {
        return getField(STREET_NUMBER);
    }

    public String getPickUpNumber() {
        return getStreetNumber();
    }

    public String getHeaderSecond() {
        return getStreetNumber();
    }

    public String getPickUpCity() {
        return getField(CITY);
    }

    public String getZoneCode() {
        return getField(ZONE_CODE);
    }

    public String getDetailFirst() {
        return getZoneCode();
    }

    /**
     * The origin zone.
     */
    public String getDispatchDetail1() {
        return getZoneCode();
    }

    public String getZoneName() {
        return getField(ZONE_NAME);
    }

    public String getDetailLast() {
        return getZoneName();
    }

    public String getPickupDetail() {
        return getZoneName();
    }

    public String getStopName() {
        return getField(STOP_NAME);
    }

    public String getDetailMiddle() {
        return getStopName();
    }

    public String getPickUpCoordinates() {
        return getField(COORDINATES);
    }

    /**
     * Columns 0 to 9 of the coordinates.
     */
    public String getLatitude() {
        String coordinates = getPickUpCoordinates();
        return coordinates.substring(0, Math.min(10, coordinates.length()));
    }

    /**
     * Columns 10 to 20 of the coordinates.
     */
    public String getLongitude() {
        String coordinates = getPickUpCoordinates();
        return coordinates.length() > 10 ? coordinates.substring(10) : "";
    }

    /**
     * Street and number.
     */
    public String getPickupAddress() {
        return (getStreet() + " " + getStreetNumber()).trim();
    }

    public String getPickUpAddress() {
        return getPickupAddress();
    }

    public String getPickup() {
        return getPickupAddress();
    }

    public String getOrigin() {
        return getPickupAddress();
    }

    public IfacAddress getPickUp() {
        IfacAddress address = new IfacAddress();
        address.setStreetName(getStreet());
        address.setStreetNumber(getStreetNumber());
        address.setCity(getPickUpCity());
        address.setStrCoordinates(getPickUpCoordinates());
        return address;
    }

    public String getPickupTime() {
        return getField(PICKUP_TIME);
    }

    public String getRemarks() {
        return getField(REMARKS);
    }

    public String getObservations() {
        return getRemarks();
    }

    public String getNotes() {
        return getRemarks();
    }

    public String getFooterText() {
        return getRemarks();
    }

    public String getDescription() {
        return getField(DESCRIPTION);
    }

    public String getSummary() {
        return getDescription();
    }

    public String getHeader() {
        return getDescription();
    }

    public String getDispatchDetail4() {
        return getDescription();
    }

    public String getClientName() {
        return getField(CLIENT_NAME);
    }

    public String getName() {
        return getClientName();
    }

    public String getAbonadoNumber() {
        return getField(SUBSCRIBER);
    }

    public String getSubscriber() {
        return getAbonadoNumber();
    }

    /**
     * The subscriber, the solvent client the trip is charged to.
     */
    public String getDispatchDetail3() {
        return getAbonadoNumber();
    }

    public String getUserName() {
        return getField(USER);
    }

    public String getUser() {
        return getUserName();
    }

    public String getAuthorization() {
        return getField(AUTHORIZATION);
    }

    public String getAuthorizationCode() {
        return getAuthorization();
    }

    public String getAmountText() {
        return getField(AMOUNT);
    }

    public String getAmount() {
        return getAmountText();
    }

    public String getCentralAmount() {
        return getAmountText();
    }

    public String getAutoAccept() {
        return getField(AUTO_ACCEPT);
    }

    public boolean isAutoDispatch() {
        return isSet(AUTO_ACCEPT);
    }

    public String getCanReject() {
        return getField(CAN_REJECT);
    }

    public boolean isCreditPayment() {
        return isSet(CARD_PAYMENT);
    }

    public String getLine1() {
        return getField(LINE_1);
    }

    public String getLine2() {
        return getField(LINE_2);
    }

    public String getTicketCode() {
        return getField(TICKET_CODE);
    }

    public boolean isDispatchService() {
        return isSet(DISPATCH_SERVICE);
    }

    public boolean isDispatchedByCentral() {
        return isSet(BY_CENTRAL);
    }

    public String getBillingType() {
        return getField(BILLING_TYPE);
    }

    public boolean supportsDoorAlert() {
        return isSet(DOOR_ALERT);
    }

    public String getPendingText() {
        return getField(PENDING_TEXT);
    }

    public String getAssignMode() {
        return getField(ASSIGN_MODE);
    }

    /**
     * Destination 0 to 5, "" past the last one.
     */
    public String getDestination(int index) {
        return index >= 0 && index < DESTINATION_COUNT ? getField(DESTINATION + index) : "";
    }

    public String getDestination() {
        return getDestination(0);
    }

    /**
     * The first destination.
     */
    public String getDispatchDetail2() {
        return getDestination();
    }

    public int getDestinationZone() {
        return toInt(getField(DESTINATION_ZONE));
    }

    public String getDestinationDetail() {
        return getField(DESTINATION_ZONE);
    }

    public IfacAddress getDropOff() {
        IfacAddress address = new IfacAddress();
        address.setStreetName(getDestination());
        return address;
    }

    public String getAtt1Label() {
        return getField(ATTRIBUTE_LABEL);
    }

    public String getAtt2Label() {
        return getField(ATTRIBUTE_LABEL + 1);
    }

    public String getAtt3Label() {
        return getField(ATTRIBUTE_LABEL + 2);
    }

    public String getAtt4Label() {
        return getField(ATTRIBUTE_LABEL + 3);
    }

    public String getPin() {
        return getField(PIN);
    }

    public String getCustomerPhone() {
        return getField(CUSTOMER_PHONE);
    }

    public String getDestinationLatLong() {
        return getField(DESTINATION_LAT_LONG);
    }

    public String getStop1LatLong() {
        return getField(STOP_LAT_LONG);
    }

    public String getStop2LatLong() {
        return getField(STOP_LAT_LONG + 1);
    }

    public String getStop3LatLong() {
        return getField(STOP_LAT_LONG + 2);
    }

    public String getStop4LatLong() {
        return getField(STOP_LAT_LONG + 3);
    }

    public String getStop5LatLong() {
        return getField(STOP_LAT_LONG + 4);
    }

    public String getStop6LatLong() {
        return getField(STOP_LAT_LONG + 5);
    }

    public void setAtt1Value(int value) {
        attributeValues[0] = value;
    }

    public void setAtt2Value(int value) {
        attributeValues[1] = value;
    }

    public void setAtt3Value(int value) {
        attributeValues[2] = value;
    }

    public void setAtt4Value(int value) {
        attributeValues[3] = value;
    }

    /**
     * The attribute values the driver chose, one digit each, for the status frame.
     */
    public String getStatusData() {
        StringBuilder data = new StringBuilder();
        for (int value : attributeValues) {
            data.append(value);
        }
        return data.toString();
    }

    /**
     * The returns to the dispatched state still allowed; each return lowers it by one.
     */
    public int getDispatchLevel() {
        return dispatchLevel;
    }

    public void setDispatchLevel(int level) {
        dispatchLevel = level;
    }

    public int getReturnCount() {
        return dispatchLevel;
    }

    public void setReplyCode(int code) {
        replyCode = code;
    }

    public int getReplyCode() {
        return replyCode;
    }

    public int getResponseStatus() {
        return replyCode;
    }

    public void setReplyValue(int value) {
        replyValue = value;
    }

    public int getReplyValue() {
        return replyValue;
    }

    public int getResponseCode() {
        return replyValue;
    }

    public void setActivityData(String data) {
        activityData = data;
    }

    /**
     * Enabled once the taxi is dispatched, until the dispatch is cleared: the pickup is pending.
     */
    public void setEnabled(boolean value) {
        enabled = value;
    }

    public boolean isPickupPending() {
        return enabled;
    }

    public boolean isActive() {
        return enabled;
    }
}
