/*
 * Holds an inverter's operating state plus a fault flag and fault code. Two setters map numeric
 * state codes onto the shared StatusType values: setStatusByFlag for codes 0 to 5,
 * setStatusByFlagScb for the wider SCB code set. Any unmapped code in either mapping becomes AUS,
 * which is also the initial state.
 */
package FenraVan;

public class InverterStatus {
    public StatusType Status = StatusType.AUS;
    /**
     * Starts with no fault and an empty fault code, so a status with no fault reported reads as
     * clean without any setter call.
     */
    private Boolean stoerung=false;
    private String stoerungsCode="";

    public enum StatusType{
        AUS,
        LEERLAUF,
        ANFAHREN,
        EINSPEISEN_MPP,
        ABGEREGELT_EINSPEISEN,
        EINSPEISEN
    }

    /**
     * Maps codes 0 to 5 one-to-one onto the enum in declaration order, so 3 gives EINSPEISEN_MPP;
     * negative or larger codes give AUS.
     */
    public void setStatusByFlag(int iFlag){
        switch (iFlag){
            case 0:
                this.Status = StatusType.AUS;
                break;
            case 1:
                this.Status = StatusType.LEERLAUF;
                break;
            case 2:
                this.Status = StatusType.ANFAHREN;
                break;
            case 3:
                this.Status = StatusType.EINSPEISEN_MPP;
                break;
            case 4:
                this.Status = StatusType.ABGEREGELT_EINSPEISEN;
                break;
            case 5:
                this.Status = StatusType.EINSPEISEN;
                break;
            default:
                this.Status = StatusType.AUS;
        }
    }

    /**
     * Groups SCB codes several-to-one: 1 to 5, 11 and 12 give ANFAHREN; 6 gives EINSPEISEN; 7
     * gives ABGEREGELT_EINSPEISEN; 8 to 10 and 13 to 17 give LEERLAUF. 0 and codes above 17 give
     * AUS.
     */
    public void setStatusByFlagScb(int iFlag){
        switch (iFlag){
            case 0:
                this.Status = StatusType.AUS;
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 11:
            case 12:
                this.Status = StatusType.ANFAHREN;
                break;
            case 6:
                this.Status = StatusType.EINSPEISEN;
                break;
            case 7:
                this.Status = StatusType.ABGEREGELT_EINSPEISEN;
                break;
            case 8:
            case 9:
            case 10:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
                this.Status = StatusType.LEERLAUF;
                break;
            default:
                this.Status = StatusType.AUS;
        }
    }

    public Boolean isStoerung() {
        return stoerung;
    }

    public void setStoerung(Boolean stoerung) {
        this.stoerung = stoerung;
    }

    public String getStoerungsCode() {
        return stoerungsCode;
    }

    public void setStoerungsCode(String stoerungsCode) {
        this.stoerungsCode = stoerungsCode;
    }
}
