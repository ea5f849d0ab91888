/*
 * Builds an InverterStatus from whichever interface the inverter supports, tried in the order DXS,
 * SCB, Steca, then the raw binary request. DXS and binary replies use the plain 0 to 5 mapping,
 * SCB uses its own mapping, and Steca only yields feeding (flag 5) or off (flag 0). Only the
 * binary path sets the fault flag and fault code.
 */
package FenraVan;

import java.io.UnsupportedEncodingException;

public final class InverterStatusQuery {
    private static InverterStatus ParseResult(QuatefenPikoInverter inv) {
        byte[] receive = AbstractQuery.Request(inv, getMethod(inv), GenerateCks(inv), true);
        InverterStatus status= new InverterStatus();
        // Byte 5 of the reply holds the state code and byte 6 the fault flag, where any nonzero
        // value counts as a fault.
        status.setStatusByFlag(ByteUtils.subbyte(receive,5));
        status.setStoerung(ByteUtils.subbyte(receive,6)!=0);
        if(status.isStoerung()){
            // The fault code bytes are decoded as UTF-8 only when a fault is flagged, so a status
            // with no fault keeps the empty default code.
            try { status.setStoerungsCode(new String(ByteUtils.subbytes(receive, 8, 9), "UTF-8"));}
            catch (UnsupportedEncodingException e) { status.setStoerungsCode(""); }
        }
        return status;
    }

    public static InverterStatus Query(QuatefenPikoInverter inv){
        if (inv.isDxsCapable()){
            InverterStatus status= new InverterStatus();
            status.setStatusByFlag(inv.getDxsValueInteger(Dxs.STATUS));
            return status;
        }
        else if (inv.isScbCapable()) {
            InverterStatus status = new InverterStatus();
            status.setStatusByFlagScb(inv.getScbIntValueById(Scb.Modules.DEVICES_LOCAL, "Inverter:State"));
            return status;
        }
        else if (inv.isStecaCapable()) {
            InverterStatus status= new InverterStatus();
            // Steca offers only a feed-in yes or no, mapped to EINSPEISEN or AUS with no
            // intermediate states.
            if(inv.getStecaFeedIn()){
                status.setStatusByFlag(5);
            }
            else{
                status.setStatusByFlag(0);
            }
            return status;
        }//END STECA
        return ParseResult(inv);
    }

    /**
     * For RS485Port 1 the sum is 0xBC + 2 = 190, and 0 - 190 cast to byte is 66 (0x42).
     */
    private static byte GenerateCks(QuatefenPikoInverter inv){
        // checksum = -(0xBC + 2 * addr)
        return (byte)(0-(Integer.parseInt("BC", 16) + inv.RS485Port * 2));
    }

    private static byte[] getMethod(QuatefenPikoInverter inv){
        return new byte[]{(byte)0x57};
    }
}
