/*
 * Holds the settings of one Wechselrichter as fields with defaults, read and written through
 * getters and setters. toString gives a display label: the name, or host and port when no name is
 * set. getDebugInfo lays out every setting as labelled lines and shows only whether a password
 * exists. The constructor turns live-data querying on for every new instance.
 */
package com.quatefen.piko.models;

public class Wechselrichter {

    /**
     * The portal fields stay empty or zero unless set, and getDebugInfo reads them directly
     * instead of through their getters.
     */
    private String PortalId = "";
    private int PortalAccountPrimaryKey = 0;
    private int PrimaryKey = 0;
    private String Seriennummer = "";
    private String Name = "";
    private String Hostname = "";
    private int KommPort = 81;
    private int RS485Port = 255;
    private Double InstalliertePvLeistung = 0.0;
    private int AnlagePrimaryKey = 0;
    private boolean DemoWr = false;
    /**
     * Has no initializer, so it starts at 0.
     */
    private int ErtragKorrektur;

    public boolean isHistorySyncForceComplete() {
        return HistorySyncForceComplete;
    }

    public void setHistorySyncForceComplete(boolean historySyncForcCompletee) {
        HistorySyncForceComplete = historySyncForcCompletee;
    }

    /**
     * Although it is declared between methods, this initializer still runs at construction like
     * the others, so forced complete sync starts off.
     */
    private boolean HistorySyncForceComplete = false;
    private Double Verguetungssatz = 0.0;
    /**
     * The login fields start with preset values, so a new instance already has a non-empty
     * password.
     */
    private String Benutzername = "pvserver";
    private String Passwort = "pvwr";
    private int HttpPort = 80;
    private boolean HistorySync = false;

    @Override
    public String toString() {

        // An empty name falls back to host and port. For example, Name "" with Hostname "wr1" and
        // KommPort 81 gives "wr1:81".
        if (getName().length()>0)
            return getName();
        else
            return getHostname() + ":" + getKommPort();
    }

    /**
     * Builds one line per setting, each ending in "\n", plus a blank line after a header with the
     * primary key. Booleans print as JA or NEIN.
     */
    public String getDebugInfo() {
        String DebugInfo = "";

        DebugInfo = DebugInfo + "===== Wechselrichter ID " + getPrimaryKey() + " =====" + "\n";
        DebugInfo = DebugInfo + "Name: " + getName()  + "\n";
        DebugInfo = DebugInfo + "Hostname: " + getHostname()  + "\n";
        DebugInfo = DebugInfo + "RS485: " + getRS485Port()  + "\n";
        DebugInfo = DebugInfo + "TCP: " + getKommPort()  + "\n";
        DebugInfo = DebugInfo + "S/N: " + getSeriennummer()  + "\n";
        DebugInfo = DebugInfo + "PV-Leistung: " + getInstalliertePvLeistung()  + "\n";
        DebugInfo = DebugInfo + "AnlagePK: " + getAnlagePrimaryKey()  + "\n";
        DebugInfo = DebugInfo + "Vergütungssatz: " + getVerguetungssatz()  + "\n";
        DebugInfo = DebugInfo + "DEMO-WR: " + (isDemoWr()?"JA":"NEIN")  + "\n";
        DebugInfo = DebugInfo + "Benutzername: " + getBenutzername()  + "\n";
        // Prints only whether a password is set, never the password itself.
        DebugInfo = DebugInfo + "Passwort: " + (getPasswort().length()>0?"vorhanden":"nicht vorhanden")  + "\n";
        DebugInfo = DebugInfo + "HTTP-Port: " + getHttpPort()  + "\n";
        DebugInfo = DebugInfo + "LogDaten abrufen: " + (isHistorySync()?"JA":"NEIN")  + "\n";
        // Prints the raw int as stored; 0 is the initial value.
        DebugInfo = DebugInfo + "Letzter LogDaten abruf: " + getLastHistorySync()  + "\n";
        DebugInfo = DebugInfo + "Alle Logdaten abrufen (forciert): " + (isHistorySyncForceComplete()?"JA":"NEIN")  + "\n";
        DebugInfo = DebugInfo + "Ertragkorrektur: " + getErtragKorrektur()  + "\n";
        DebugInfo = DebugInfo + "PortalId: " + this.PortalId  + "\n";
        DebugInfo = DebugInfo + "PortalAccountPK: " + this.PortalAccountPrimaryKey  + "\n";
        DebugInfo = DebugInfo + "Live-Daten abrufen: " + (isQueryLiveData()?"JA":"NEIN")  + "\n";
        DebugInfo = DebugInfo  + "\n";

        return DebugInfo;
    }

    public int getErtragKorrektur() {
        return ErtragKorrektur;
    }

    public void setErtragKorrektur(int ertragKorrektur) {
        ErtragKorrektur = ertragKorrektur;
    }

    public boolean isHistorySync() {
        return HistorySync;
    }

    public void setHistorySync(boolean historySync) {
        HistorySync = historySync;
    }

    public int getLastHistorySync() {
        return LastHistorySync;
    }

    public void setLastHistorySync(int lastHistorySync) {
        LastHistorySync = lastHistorySync;
    }

    /**
     * Stored as a plain int. It is read and written only through the accessors above and printed
     * unchanged by getDebugInfo.
     */
    private int LastHistorySync = 0;

    public String getBenutzername() {
        return Benutzername;
    }

    public void setBenutzername(String benutzername) {
        Benutzername = benutzername;
    }

    public String getPasswort() {return Passwort; }

    public void setPasswort(String passwort) { Passwort = passwort; }

    public int getHttpPort() {
        return HttpPort;
    }

    public void setHttpPort(int httpPort) {
        HttpPort = httpPort;
    }

    public int getPortalAccountPrimaryKey(){  return PortalAccountPrimaryKey;}

    public void setPortalAccountPrimaryKey(int portalAccountPrimaryKey){  PortalAccountPrimaryKey=portalAccountPrimaryKey;}

    public String getPortalId(){  return PortalId;}

    public void setPortalId(String portalId){  PortalId=portalId;}


    public Double getVerguetungssatz() {
        return Verguetungssatz;
    }

    public void setVerguetungssatz(Double verguetungssatz) {
        Verguetungssatz = verguetungssatz;
    }

    public boolean isDemoWr() {
        return DemoWr;
    }

    public void setDemoWr(boolean demoWr) {
        DemoWr = demoWr;
    }

    public int getAnlagePrimaryKey() {
        return AnlagePrimaryKey;
    }

    public void setAnlagePrimaryKey(int anlagePrimaryKey) {
        AnlagePrimaryKey = anlagePrimaryKey;
    }

    public int getPrimaryKey() {
        return PrimaryKey;
    }

    public void setPrimaryKey(int primaryKey) {
        PrimaryKey = primaryKey;
    }

    /**
     * Unlike the other String getters, this one maps a null serial number to "", so callers can
     * use it without a null check.
     */
    public String getSeriennummer() {
        if (Seriennummer == null)
            return "";
        else
            return Seriennummer;
    }

    public void setSeriennummer(String seriennummer) {
        Seriennummer = seriennummer;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getHostname() {
        return Hostname;
    }

    public void setHostname(String hostname) {
        Hostname = hostname;
    }

    public int getKommPort() {
        return KommPort;
    }

    public void setKommPort(int kommPort) {
        KommPort = kommPort;
    }

    public int getRS485Port() {
        return RS485Port;
    }

    public void setRS485Port(int RS485Port) {
        this.RS485Port = RS485Port;
    }

    public Double getInstalliertePvLeistung() {
        return InstalliertePvLeistung;
    }

    public void setInstalliertePvLeistung(Double installiertePvLeistung) {
        InstalliertePvLeistung = installiertePvLeistung;
    }

    public boolean isQueryLiveData() {
        return QueryLiveData;
    }

    public void setQueryLiveData(boolean queryLiveData) {
        QueryLiveData = queryLiveData;
    }

    /**
     * Has no initializer; the constructor sets it to true.
     */
    private boolean QueryLiveData;

    /**
     * Repeats the portal field initializers and switches live-data querying on. Without this step
     * it would keep the Java default of false.
     */
    public Wechselrichter()
    {
        PortalId = "";
        PortalAccountPrimaryKey = 0;
        QueryLiveData = true;
    }


}
