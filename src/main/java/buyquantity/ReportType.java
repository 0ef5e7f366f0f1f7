/*
 * Event kinds; getValue gives the string sent as event_type in each report body.
 */
package buyquantity;

public enum ReportType {
    ACTIVE("active"),
    REGISTER("register"),
    PAY("pay"),
    NEXT_DAY_OPEN("next_day_open"),
    KEY_ACTIONS("key_actions");

    private String value;
    ReportType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
