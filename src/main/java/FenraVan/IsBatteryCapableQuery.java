/*
 * Decides whether an inverter is battery-capable, trying Steca, SCB and DXS in that order before
 * falling back to a binary init request. Steca is always reported as not battery-capable. The
 * binary path also prints the request and reply bytes in hex to standard output.
 */
package FenraVan;

public final class IsBatteryCapableQuery{
    private static IsBatteryCapable ParseResult (QuatefenPikoInverter inv) {
        byte[] ToSend= DatagramHelper.GenerateInverterInitRequestDatagram(inv,getMethod(inv),GenerateCks(inv));
        byte[] receive=AbstractQuery.Request(inv,ToSend);
        // Each byte is printed as two hex digits followed by a space, with the request and the
        // reply wrapped in banner lines naming the host.
        System.out.println("===========REQUEST for "+inv.Host+"=============");
        for(int i=0;i<ToSend.length;i++) {
            System.out.printf("%02X ", ToSend[i]);
        }
        System.out.println("===========REQUEST END=============");
        System.out.println("===========RESPONSE for "+inv.Host+"=============");
        for(int i=0;i<receive.length;i++) {
            System.out.printf("%02X ", receive[i]);
        }
        System.out.println("===========RESPONSE END=============");

        IsBatteryCapable iBat = new IsBatteryCapable();
        //Detect Battery capable
        if (receive.length>5) {
            // A nonzero byte 5 means battery capable; replies of five bytes or fewer leave the
            // default false.
            iBat.IsBatteryCapable = receive[5] > 0x00;
        }
        return iBat;
    }

    public static IsBatteryCapable Query(QuatefenPikoInverter inv) {
        if(inv.isStecaCapable()){
            IsBatteryCapable iBat = new IsBatteryCapable();
            iBat.IsBatteryCapable = false;
            return iBat;
        }
        else if(inv.isScbCapable()){
            IsBatteryCapable iBat = new IsBatteryCapable();
            // SCB counts as battery-capable only when option key 0 reads 0x55 and a local battery
            // module exists; either check failing gives false.
            iBat.IsBatteryCapable = inv.getScbSettingsIntValueById(Scb.Modules.DEVICES_LOCAL,"OptionKeys:StateKey0")==0x55 && inv.isScbModuleExisting(Scb.Modules.DEVICES_LOCAL_BATTERY);
            return iBat;
        }
        else if (inv.isDxsCapable()) {
            IsBatteryCapable iBat = new IsBatteryCapable();
            // DXS reports capabilities as a bitmask, and any set bit under the battery mask gives
            // true.
            iBat.IsBatteryCapable = (inv.getDxsValueInteger(Dxs.SYSTEM_PROPERTIES_BC) & Dxs.SYSTEM_BITMASK_BATTERY)>0;
            return iBat;
        }//END DXS
        return ParseResult(inv);
    }

    /**
     * For RS485Port 1 with method 0x03 the sum is 2 + 0x33 + 3 = 56, and 0 - 56 cast to byte is
     * 200 (0xC8).
     */
    private static byte GenerateCks(QuatefenPikoInverter inv){
        // checksum = -(method + 0x33 + 2 * addr)
        return (byte)(0-(inv.RS485Port * 2 + 0x33 + getMethod(inv)[0]));
    }

    private static byte[] getMethod(QuatefenPikoInverter inv){
        return new byte[]{(byte)0x03};
    }
}
