/*
 * Represents one row of log data and turns tab-separated text lines into instances. Each of the
 * two static parsers splits a line on tabs and sends fixed column positions through bounds-checked
 * helpers. These trim the cell and convert it with Convert, or fall back to 0, 0.0 or an empty
 * string when the row is too short. Both parsers read columns 0 to 34 the same way and differ only
 * after column 34, so the caller must pick the parser that matches the line's layout. PrimaryKey,
 * ZeitCorr and WechselrichterPrimaryKey are never filled by parsing and must be set through their
 * setters afterwards.
 */
package com.quatefen.piko.models;

import com.quatefen.piko.helper.Convert;

public class LogDatenEntity {
    /**
     * Left at 0 by both parsers.
     */
    private int PrimaryKey;
    private int Zeit;
    /**
     * Not read from any column; stays 0 unless setZeitCorr is called.
     */
    private int ZeitCorr;
    /**
     * Also left at 0 by both parsers.
     */
    private int WechselrichterPrimaryKey;
    private int DC1U;
    private int DC2U;
    private int DC3U;
    private int DC1I;
    private int DC2I;
    private int DC3I;
    private int DC1P;
    private int DC2P;
    private int DC3P;
    private int AC1U;
    private int AC2U;
    private int AC3U;
    private int AC1I;
    private int AC2I;
    private int AC3I;
    private int AC1P;
    private int AC2P;
    private int AC3P;
    /**
     * ACF is the only double among the values read from columns 0 to 34.
     */
    private double ACF;
    private int FCI;
    private int ALN1;
    private int ALN2;
    private int ALN3;
    private int ALN4;
    private int ACS;
    /**
     * Read from column 51 in the Ba layout but column 39 in the other one.
     */
    private int TOTALE;
    /**
     * Starts as an empty string rather than null, so getEREIGNIS returns a non-null value for a
     * new instance and for a line without tabs.
     */
    private String EREIGNIS = "";
    /**
     * The doubles from here through BATTE, together with BATCY, OWNE and HOMEE, are filled only by
     * ParseBaEntity; ParseNonBaEntity leaves them at 0.
     */
    private double SH1P;
    private double SH2P;
    private double SH3P;
    private double SC1P;
    private double SC2P;
    private double SC3P;
    private double HC1P;
    private double HC2P;
    private double HC3P;
    private double SOCH;
    private double BATTE;
    private int BATCY;
    /**
     * Read from column 50 in the Ba layout but column 38 in the other one.
     */
    private int KBS;
    private int OWNE;
    private int HOMEE;

    /**
     * Only strips surrounding whitespace; split never yields null elements, so this needs no null
     * check.
     */
    public static String CleanArrayString(String text) {
        return text.trim();
    }

    /**
     * Reads cell i when it exists and returns 0 otherwise, so short rows never throw. Example:
     * with 30 cells, index 33 gives 0 while index 29 is converted. i must be non-negative, because
     * the length check alone does not guard negative indices.
     */
    public static int GetIntValueFromArray(String[] splitted, int i) {
        return splitted.length > i ? Convert.toInt(CleanArrayString(splitted[i])) : 0;
    }

    /**
     * Same bounds rule as the int variant, returning 0.0 for a missing cell.
     */
    public static double GetDoubleValueFromArray(String[] splitted, int i) {
        return splitted.length > i ? Convert.toDouble(CleanArrayString(splitted[i]))
                : 0.0D;
    }

    /**
     * Returns the trimmed cell or an empty string, never null.
     */
    public static String GetStringValueFromArray(String[] splitted, int i) {
        return splitted.length > i ? CleanArrayString(splitted[i]) : "";
    }

    /**
     * Parses a line in the Ba layout. A line without any tab is not rejected; it comes back as a
     * default entity with every value 0 and EREIGNIS empty.
     */
    public static LogDatenEntity ParseBaEntity(String line) {
        LogDatenEntity entity = new LogDatenEntity();
        if (line.contains("\t")) {
            // String.split drops trailing empty strings, so a line ending in empty tab-separated
            // cells yields a shorter array, and those columns fall back to their defaults through
            // the bounds checks.
            String[] splitted = line.split("\t");
            entity.setZeit(GetIntValueFromArray(splitted, 0));
            entity.setDC1U(GetIntValueFromArray(splitted, 1));
            entity.setDC1I(GetIntValueFromArray(splitted, 2));
            entity.setDC1P(GetIntValueFromArray(splitted, 3));
            // Columns 4 and 5, 9 and 10, and 14 and 15 are skipped; each of the three groups
            // starts five columns after the one before.
            entity.setDC2U(GetIntValueFromArray(splitted, 6));
            entity.setDC2I(GetIntValueFromArray(splitted, 7));
            entity.setDC2P(GetIntValueFromArray(splitted, 8));
            entity.setDC3U(GetIntValueFromArray(splitted, 11));
            entity.setDC3I(GetIntValueFromArray(splitted, 12));
            entity.setDC3P(GetIntValueFromArray(splitted, 13));
            // These three groups use a stride of four instead: 16 to 18, 20 to 22 and 24 to 26,
            // skipping 19, 23 and 27.
            entity.setAC1U(GetIntValueFromArray(splitted, 16));
            entity.setAC1I(GetIntValueFromArray(splitted, 17));
            entity.setAC1P(GetIntValueFromArray(splitted, 18));
            entity.setAC2U(GetIntValueFromArray(splitted, 20));
            entity.setAC2I(GetIntValueFromArray(splitted, 21));
            entity.setAC2P(GetIntValueFromArray(splitted, 22));
            entity.setAC3U(GetIntValueFromArray(splitted, 24));
            entity.setAC3I(GetIntValueFromArray(splitted, 25));
            entity.setAC3P(GetIntValueFromArray(splitted, 26));
            // Column 28 is the only cell before column 35 that is parsed as a double.
            entity.setACF(GetDoubleValueFromArray(splitted, 28));
            entity.setFCI(GetIntValueFromArray(splitted, 29));
            entity.setALN1(GetIntValueFromArray(splitted, 30));
            entity.setALN2(GetIntValueFromArray(splitted, 31));
            entity.setALN3(GetIntValueFromArray(splitted, 32));
            entity.setALN4(GetIntValueFromArray(splitted, 33));
            entity.setACS(GetIntValueFromArray(splitted, 34));
            // Columns 35 to 37 are skipped; from 38 on, this layout carries the values
            // ParseNonBaEntity never sets.
            entity.setSH1P(GetDoubleValueFromArray(splitted, 38));
            entity.setSH2P(GetDoubleValueFromArray(splitted, 39));
            entity.setSH3P(GetDoubleValueFromArray(splitted, 40));
            entity.setSC1P(GetDoubleValueFromArray(splitted, 41));
            entity.setSC2P(GetDoubleValueFromArray(splitted, 42));
            entity.setSC3P(GetDoubleValueFromArray(splitted, 43));
            entity.setHC1P(GetDoubleValueFromArray(splitted, 44));
            entity.setHC2P(GetDoubleValueFromArray(splitted, 45));
            entity.setHC3P(GetDoubleValueFromArray(splitted, 46));
            entity.setSOCH(GetDoubleValueFromArray(splitted, 47));
            entity.setBATTE(GetDoubleValueFromArray(splitted, 48));
            entity.setBATCY(GetIntValueFromArray(splitted, 49));
            // KBS and TOTALE sit at 50 and 51 here, twelve positions later than in the other
            // layout.
            entity.setKBS(GetIntValueFromArray(splitted, 50));
            entity.setTOTALE(GetIntValueFromArray(splitted, 51));
            entity.setOWNE(GetIntValueFromArray(splitted, 52));
            entity.setHOMEE(GetIntValueFromArray(splitted, 53));
            // Column 54 is skipped and the text at 55 becomes EREIGNIS; a row with 55 or fewer
            // cells keeps the empty string.
            entity.setEREIGNIS(GetStringValueFromArray(splitted, 55));
        }
        return entity;
    }

    /**
     * Parses the other layout. It matches ParseBaEntity for columns 0 to 34 and behaves the same
     * way on a line without tabs.
     */
    public static LogDatenEntity ParseNonBaEntity(String line) {
        LogDatenEntity entity = new LogDatenEntity();
        if (line.contains("\t")) {
            String[] splitted = line.split("\t");
            entity.setZeit(GetIntValueFromArray(splitted, 0));
            entity.setDC1U(GetIntValueFromArray(splitted, 1));
            entity.setDC1I(GetIntValueFromArray(splitted, 2));
            entity.setDC1P(GetIntValueFromArray(splitted, 3));
            entity.setDC2U(GetIntValueFromArray(splitted, 6));
            entity.setDC2I(GetIntValueFromArray(splitted, 7));
            entity.setDC2P(GetIntValueFromArray(splitted, 8));
            entity.setDC3U(GetIntValueFromArray(splitted, 11));
            entity.setDC3I(GetIntValueFromArray(splitted, 12));
            entity.setDC3P(GetIntValueFromArray(splitted, 13));
            entity.setAC1U(GetIntValueFromArray(splitted, 16));
            entity.setAC1I(GetIntValueFromArray(splitted, 17));
            entity.setAC1P(GetIntValueFromArray(splitted, 18));
            entity.setAC2U(GetIntValueFromArray(splitted, 20));
            entity.setAC2I(GetIntValueFromArray(splitted, 21));
            entity.setAC2P(GetIntValueFromArray(splitted, 22));
            entity.setAC3U(GetIntValueFromArray(splitted, 24));
            entity.setAC3I(GetIntValueFromArray(splitted, 25));
            entity.setAC3P(GetIntValueFromArray(splitted, 26));
            entity.setACF(GetDoubleValueFromArray(splitted, 28));
            entity.setFCI(GetIntValueFromArray(splitted, 29));
            entity.setALN1(GetIntValueFromArray(splitted, 30));
            entity.setALN2(GetIntValueFromArray(splitted, 31));
            entity.setALN3(GetIntValueFromArray(splitted, 32));
            entity.setALN4(GetIntValueFromArray(splitted, 33));
            entity.setACS(GetIntValueFromArray(splitted, 34));
            // After column 34, only KBS at 38, TOTALE at 39 and EREIGNIS at 41 are read, skipping
            // 35 to 37 and 40. Example: a row of 40 cells fills TOTALE but leaves EREIGNIS empty.
            entity.setKBS(GetIntValueFromArray(splitted, 38));
            entity.setTOTALE(GetIntValueFromArray(splitted, 39));
            entity.setEREIGNIS(GetStringValueFromArray(splitted, 41));
        }
        return entity;
    }

    public int getPrimaryKey() {
        return this.PrimaryKey;
    }
    public void setPrimaryKey(int value) {
        this.PrimaryKey = value;
    }

    public int getZeit() {
        return this.Zeit;
    }
    /**
     * The parsers fill this from column 0 as an int.
     */
    public void setZeit(int value) {
        this.Zeit = value;
    }

    public int getZeitCorr() {
        return this.ZeitCorr;
    }
    public void setZeitCorr(int value) {
        this.ZeitCorr = value;
    }

    public int getWechselrichterPrimaryKey() {
        return this.WechselrichterPrimaryKey;
    }
    public void setWechselrichterPrimaryKey(int value) {
        this.WechselrichterPrimaryKey = value;
    }

    public int getDC1U() {
        return this.DC1U;
    }
    public void setDC1U(int value) {
        this.DC1U = value;
    }

    public int getDC2U() {
        return this.DC2U;
    }
    public void setDC2U(int value) {
        this.DC2U = value;
    }

    public int getDC3U() {
        return this.DC3U;
    }

    public void setDC3U(int value) {
        this.DC3U = value;
    }

    public int getDC1I() {
        return this.DC1I;
    }

    public void setDC1I(int value) {
        this.DC1I = value;
    }

    public int getDC2I() {
        return this.DC2I;
    }

    public void setDC2I(int value) {
        this.DC2I = value;
    }

    public int getDC3I() {
        return this.DC3I;
    }

    public void setDC3I(int value) {
        this.DC3I = value;
    }

    public int getDC1P() {
        return this.DC1P;
    }

    public void setDC1P(int value) {
        this.DC1P = value;
    }

    public int getDC2P() {
        return this.DC2P;
    }

    public void setDC2P(int value) {
        this.DC2P = value;
    }

    public int getDC3P() {
        return this.DC3P;
    }

    public void setDC3P(int value) {
        this.DC3P = value;
    }

    public int getAC1U() {
        return this.AC1U;
    }

    public void setAC1U(int value) {
        this.AC1U = value;
    }

    public int getAC2U() {
        return this.AC2U;
    }

    public void setAC2U(int value) {
        this.AC2U = value;
    }

    public int getAC3U() {
        return this.AC3U;
    }

    public void setAC3U(int value) {
        this.AC3U = value;
    }

    public int getAC1I() {
        return this.AC1I;
    }

    public void setAC1I(int value) {
        this.AC1I = value;
    }

    public int getAC2I() {
        return this.AC2I;
    }

    public void setAC2I(int value) {
        this.AC2I = value;
    }

    public int getAC3I() {
        return this.AC3I;
    }

    public void setAC3I(int value) {
        this.AC3I = value;
    }

    public int getAC1P() {
        return this.AC1P;
    }

    public void setAC1P(int value) {
        this.AC1P = value;
    }

    public int getAC2P() {
        return this.AC2P;
    }

    public void setAC2P(int value) {
        this.AC2P = value;
    }

    public int getAC3P() {
        return this.AC3P;
    }

    public void setAC3P(int value) {
        this.AC3P = value;
    }

    public double getACF() {
        return this.ACF;
    }

    public void setACF(double value) {
        this.ACF = value;
    }

    public int getFCI() {
        return this.FCI;
    }

    public void setFCI(int value) {
        this.FCI = value;
    }

    public int getALN1() {
        return this.ALN1;
    }

    public void setALN1(int value) {
        this.ALN1 = value;
    }

    public int getALN2() {
        return this.ALN2;
    }

    public void setALN2(int value) {
        this.ALN2 = value;
    }

    public int getALN3() {
        return this.ALN3;
    }

    public void setALN3(int value) {
        this.ALN3 = value;
    }

    public int getALN4() {
        return this.ALN4;
    }

    public void setALN4(int value) {
        this.ALN4 = value;
    }

    public int getACS() {
        return this.ACS;
    }

    public void setACS(int value) {
        this.ACS = value;
    }

    public int getTOTALE() {
        return this.TOTALE;
    }

    public void setTOTALE(int value) {
        this.TOTALE = value;
    }

    public String getEREIGNIS() {
        return this.EREIGNIS;
    }

    /**
     * Accepts null, which would replace the empty-string default.
     */
    public void setEREIGNIS(String value) {
        this.EREIGNIS = value;
    }

    public double getSH1P() {
        return this.SH1P;
    }

    public void setSH1P(double value) {
        this.SH1P = value;
    }

    public double getSH2P() {
        return this.SH2P;
    }

    public void setSH2P(double value) {
        this.SH2P = value;
    }

    public double getSH3P() {
        return this.SH3P;
    }

    public void setSH3P(double value) {
        this.SH3P = value;
    }

    public double getSC1P() {
        return this.SC1P;
    }

    public void setSC1P(double value) {
        this.SC1P = value;
    }

    public double getSC2P() {
        return this.SC2P;
    }

    public void setSC2P(double value) {
        this.SC2P = value;
    }

    public double getSC3P() {
        return this.SC3P;
    }

    public void setSC3P(double value) {
        this.SC3P = value;
    }

    public double getHC1P() {
        return this.HC1P;
    }

    public void setHC1P(double value) {
        this.HC1P = value;
    }

    public double getHC2P() {
        return this.HC2P;
    }

    public void setHC2P(double value) {
        this.HC2P = value;
    }

    public double getHC3P() {
        return this.HC3P;
    }

    public void setHC3P(double value) {
        this.HC3P = value;
    }

    public double getSOCH() {
        return this.SOCH;
    }

    public void setSOCH(double value) {
        this.SOCH = value;
    }

    public double getBATTE() {
        return this.BATTE;
    }

    public void setBATTE(double value) {
        this.BATTE = value;
    }

    public int getBATCY() {
        return this.BATCY;
    }

    public void setBATCY(int value) {
        this.BATCY = value;
    }

    public int getKBS() {
        return this.KBS;
    }

    public void setKBS(int value) {
        this.KBS = value;
    }

    public int getOWNE() {
        return this.OWNE;
    }

    public void setOWNE(int value) {
        this.OWNE = value;
    }

    public int getHOMEE() {
        return this.HOMEE;
    }

    public void setHOMEE(int value) {
        this.HOMEE = value;
    }

    /**
     * Interval choices declared beside the entity; no method in this class reads them.
     */
    public enum LOGINTERVAL {
        DAY,
        WEEK,
        MONTH,
        YEAR,
        OVERALL
    }

    /**
     * Data-type choices, likewise not used by this class's own methods.
     */
    public enum LOGDATATYPE {
        YIELD,
        OUTPUT,
        BATTERY,
        HOMECONSUMPTION
    }
}
