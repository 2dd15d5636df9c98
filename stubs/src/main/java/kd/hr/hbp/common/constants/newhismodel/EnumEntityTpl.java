// Stand-in of the host platform: plain replacement written from the project's calls, not the platform's code.
package kd.hr.hbp.common.constants.newhismodel;

/** The templates an entity can inherit from to get its data model; their schemas ship with the host. */
public enum EnumEntityTpl {
    COMMON_TPL("hbp_commontpl"),
    HIS_TPL("hbp_histpl"),
    TIME_HIS_TPL("hbp_timehistpl");

    private final String number;

    EnumEntityTpl(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
