/*
 * Holds the descriptive and configuration data of one plant as a mutable bean, with each field
 * reached through a plain getter and setter pair. The constructor fills every reference field with
 * a non-null default, so getDebugInfo and toString can print a fresh instance. Identity rests on
 * the primary key alone: equals and hashCode both look only at it. Two objects with the same key
 * are therefore interchangeable in hash-based collections, whatever their other fields hold.
 */
package com.quatefen.piko.models;

/**
 * Diese Klasse speichert die Daten einer Anlage.
 */
public class Anlage {
    /**
     * Installation kinds; the constructor picks DACH, so a new plant never starts with a null
     * kind.
     */
    public enum InstallationsArten {
        DACH,
        FELD,
        FASSADE,
        SONSTIGES
    }

    /**
     * PK für Datenbanken
     */
    private int PrimaryKey;
    /**
     * Zero until assigned, so every unsaved plant keeps key 0 and equals every other unsaved
     * plant.
     */
    public int getPrimaryKey() {
        return PrimaryKey;
    }
    public void setPrimaryKey(int value) {
        this.PrimaryKey = value;
    }

    /**
     * Name der Anlage
     */
    private String Name;
    public String getName() {
        return Name;
    }
    public void setName(String value) {
        this.Name = value;
    }

    /**
     * Besitzer der Anlage
     */
    private String Besitzer;
    public String getBesitzer() {
        return Besitzer;
    }
    public void setBesitzer(String value) {
        this.Besitzer = value;
    }

    /**
     * Öffentlichkeit
     */
    private boolean Oeffentlich;
    public boolean isOeffentlich() {
        return Oeffentlich;
    }
    public void setOeffentlich(boolean value) {
        this.Oeffentlich = value;
    }

    /**
     * Aktiv
     */
    private boolean Aktiv;
    public boolean isAktiv() {
        return Aktiv;
    }
    public void setAktiv(boolean value) {
        this.Aktiv = value;
    }

    /**
     * PV-Leistung
     */
    private Double PvLeistung;
    /**
     * This and the other Double fields are boxed, so a caller can store null; getDebugInfo then
     * prints the word null instead of failing.
     */
    public Double getPvLeistung() {
        return PvLeistung;
    }
    public void setPvLeistung(Double value) {
        this.PvLeistung = value;
    }

    /**
     * Maximale Abweichung
     */
    private Double MaximaleAbweichung;
    public Double getMaximaleAbweichung() {
        return MaximaleAbweichung;
    }
    public void setMaximaleAbweichung(Double value) {
        this.MaximaleAbweichung = value;
    }

    /**
     * Vergütungssatz
     */
    private Double Verguetungssatz;
    public Double getVerguetungssatz() {
        return Verguetungssatz;
    }
    public void setVerguetungssatz(Double value) {
        this.Verguetungssatz = value;
    }

    /**
     * Installationsart
     */
    private InstallationsArten InstallationsArt;
    public InstallationsArten getInstallationsArt() {
        return InstallationsArt;
    }
    /**
     * Setting null here makes getDebugInfo throw a NullPointerException, because that method calls
     * toString on this value.
     */
    public void setInstallationsArt(InstallationsArten value) {
        this.InstallationsArt = value;
    }

    /**
     * Himmelsrichtung
     */
    private Double Himmelsrichtung;
    public Double getHimmelsrichtung() {
        return Himmelsrichtung;
    }
    public void setHimmelsrichtung(Double value) {
        this.Himmelsrichtung = value;
    }

    /**
     * Neigungswinkel
     */
    private Double Neigungswinkel;
    public Double getNeigungswinkel() {
        return Neigungswinkel;
    }
    public void setNeigungswinkel(Double value) {
        this.Neigungswinkel = value;
    }

    /**
     * Ort
     */
    private String Ort;
    public String getOrt() {
        return Ort;
    }
    public void setOrt(String value) {
        this.Ort = value;
    }

    /**
     * Postleitzahl
     */
    private String Plz;
    public String getPlz() {
        return Plz;
    }
    public void setPlz(String value) {
        this.Plz = value;
    }

    /**
     * Primärschlüssel des PortalAccounts
     */
    private int PortalAccountPrimaryKey;
    public int getPortalAccountPrimaryKey() {
        return PortalAccountPrimaryKey;
    }
    /**
     * Plain int with constructor default 0; nothing in this class checks it against a
     * PortalAccount.
     */
    public void setPortalAccountPrimaryKey(int value) {
        this.PortalAccountPrimaryKey = value;
    }

    /**
     * Portal-ID der Anlage
     */
    private String PortalId;
    public String getPortalId() {
        return PortalId;
    }
    public void setPortalId(String value) {
        this.PortalId = value;
    }

    /**
     * Land der Anlage
     */
    private int Land;
    public int getLand() {
        return Land;
    }
    /**
     * Stored as a bare int with default 0; nothing in this class maps it to a country.
     */
    public void setLand(int value) {
        this.Land = value;
    }

    /**
     * Beliebige Zusatz-Beschreibung
     */
    private String Beschreibung;
    public String getBeschreibung() {
        return Beschreibung;
    }
    public void setBeschreibung(String value) {
        this.Beschreibung = value;
    }

    /**
     * Starts with empty strings, zero numbers, DACH and Aktiv set to true, so no field is null on
     * a new instance and the plant counts as active until changed.
     */
    public Anlage() {
        PrimaryKey = 0;
        Name = "";
        Besitzer = "";
        Oeffentlich = false;
        Aktiv = true;
        PvLeistung = 0.0D;
        MaximaleAbweichung = 0.0D;
        Verguetungssatz = 0.0D;
        InstallationsArt = InstallationsArten.DACH;
        Himmelsrichtung = 0.0D;
        Neigungswinkel = 0.0D;
        Ort = "";
        Plz = "";
        PortalAccountPrimaryKey = 0;
        PortalId = "";
        Land = 0;
        Beschreibung = "";
    }

    /**
     * Builds a multi-line block with one label and value per line, closed by an extra blank line
     * so consecutive blocks stay apart. Booleans print as JA or NEIN. Example: a new instance
     * yields the header for ID 0, then lines such as Installationsart: DACH and Aktiv: JA.
     */
    public String getDebugInfo () {
        String result = "===== Anlage ID " + getPrimaryKey() + " =====\n";
        result += "Name: " + getName() + "\n";
        result += "Besitzer: " + getBesitzer() + "\n";
        result += "PV-Leistung: " + getPvLeistung() + "\n";
        result += "Maximale Abweichung: " + getMaximaleAbweichung() + "\n";
        result += "Vergütungssatz: " + getVerguetungssatz() + "\n";
        result += "Installationsart: " + getInstallationsArt().toString() + "\n";
        result += "Himmelsrichtung: " + getHimmelsrichtung() + "\n";
        result += "Neigungswinkel: " + getNeigungswinkel() + "\n";
        result += "Ort: " + getOrt() + "\n";
        result += "Plz: " + getPlz() + "\n";
        result += "Land: " + getLand() + "\n";
        result += "Beschreibung: " + getBeschreibung() + "\n";
        result += "Öffentlich: " + (isOeffentlich() ? "JA" : "NEIN") + "\n";
        result += "Aktiv: " + (isAktiv() ? "JA" : "NEIN") + "\n";
        result += "PortalId: " + PortalId + "\n";
        result += "PortalAccountPK: " + PortalAccountPrimaryKey + "\n";
        return result + "\n";
    }

    @Override
    public String toString() {
        // Returns only the name, so a new instance prints as an empty string.
        return this.getName();
    }

    @Override
    public boolean equals (Object that) {
        // Compares primary keys alone; any other type, and null, gives false because instanceof is
        // false for null.
        if (that instanceof Anlage)
        {
            return ((Anlage)that).getPrimaryKey() == this.getPrimaryKey();
        }
        else
        {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Equal plants share a primary key, so they share this hash.
        return getPrimaryKey();
    }
}
