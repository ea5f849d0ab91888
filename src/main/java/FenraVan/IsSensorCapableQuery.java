/*
 * Decides whether an inverter supports a sensor, with the same dispatch shape as the battery check
 * but with command byte 0x04. Steca and SCB inverters are always reported as sensor-capable, DXS
 * reads a capability bit, and others fall back to a binary init request whose byte 5 decides.
 */
package FenraVan;

public final class IsSensorCapableQuery {
    private static IsSensorCapable ParseResult (QuatefenPikoInverter inv) {
        byte[] receive=AbstractQuery.Request(inv,DatagramHelper.GenerateInverterInitRequestDatagram(inv,getMethod(inv),GenerateCks(inv)));

        IsSensorCapable iSen = new IsSensorCapable();
        //Detect Sensor capable
        if (receive.length>5) {
            // A nonzero byte 5 means sensor capable; replies of five bytes or fewer leave the
            // default false.
            iSen.IsSensorCapable=receive[5]>0x00;
        }
        return iSen;
    }
    public static IsSensorCapable Query(QuatefenPikoInverter inv) {
        // Both Steca and SCB return true without asking the device.
        if(inv.isStecaCapable()){
            IsSensorCapable iSen= new IsSensorCapable();
            iSen.IsSensorCapable=true;
            return iSen;
        }
        if(inv.isScbCapable()){
            IsSensorCapable iSen= new IsSensorCapable();
            iSen.IsSensorCapable=true;
            return iSen;
        }
        else if (inv.isDxsCapable()) {
            IsSensorCapable iSen= new IsSensorCapable();
            // Any set bit under the sensor mask in the DXS capability value gives true.
            iSen.IsSensorCapable=(inv.getDxsValueInteger(Dxs.SYSTEM_PROPERTIES_BC) & Dxs.SYSTEM_BITMASK_SENSOR)>0;
            return iSen;
        }//END DXS
        return ParseResult(inv);
    }

    /**
     * With method 0x04 and RS485Port 1 the sum is 2 + 0x33 + 4 = 57, and 0 - 57 cast to byte is
     * 199 (0xC7).
     */
    private static byte GenerateCks(QuatefenPikoInverter inv){
        // checksum = -(method + 0x33 + 2 * addr)
        return (byte)(0-(inv.RS485Port * 2 + 0x33 + getMethod(inv)[0]));
    }

    private static byte[] getMethod(QuatefenPikoInverter inv){
        return new byte[]{(byte)0x04};
    }
}
