/*
 * Fabricates random demo log series for yield, output, house power and battery data, without
 * reading any stored values. Each public method counts the whole hours, days, months or years
 * between von and bis, plus one, to size its series. It then scales a base by
 * getInstalliertePvLeistung() (times 1000, or times 666 for house power), or draws a random base
 * when that value is not positive. The private generators shape those bases: a noisy half-sine per
 * day, a sine arc per year, uniform noise per week, month or year, and a bounded random walk for
 * battery values.
 */
package com.quatefen.piko.helper;

import com.quatefen.piko.models.DataTriple;
import com.quatefen.piko.models.DataTuple;
import com.quatefen.piko.models.LogDatenEntity;
import com.quatefen.piko.models.Wechselrichter;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Hours;
import org.joda.time.Months;
import org.joda.time.Years;

public class LogDatenDemomodus {

    /**
     * The series has one value per unit of the interval. von equal to bis still gives one value.
     * Example: a DAY from 00:00 to 23:00 gives 24 hourly values, and an installed value of 5 gives
     * a peak near 5000. Without it, the peak is random between 750 and 5000.
     */
    public static double[] TotalYield(Wechselrichter wr, DateTime von, DateTime bis, LogDatenEntity.LOGINTERVAL interval)
    {
        double[] output = {};
        switch (interval) {
            case DAY:
                output = DayValues(1 + Hours.hoursBetween(von, bis).getHours(), wr.getInstalliertePvLeistung() > 0 ? wr.getInstalliertePvLeistung() * 1000 : Math.random() * 4250 + 750);
                break;
            case WEEK:
                output = WeekValues(1 + Days.daysBetween(von, bis).getDays(), (wr.getInstalliertePvLeistung() > 0 ? wr.getInstalliertePvLeistung() * 1000 : Math.random() * 4250 + 750) * 12);
                break;
            case MONTH:
                output = MonthValues(1 + Days.daysBetween(von, bis).getDays(), (wr.getInstalliertePvLeistung() > 0 ? wr.getInstalliertePvLeistung() * 1000 : Math.random() * 4250 + 750) * 12);
                break;
            case YEAR:
                // The per-hour base is multiplied by 360 so that monthly sums sit on a larger
                // scale than the hourly ones.
                output = YearValues(1 + Months.monthsBetween(von, bis).getMonths(), wr.getInstalliertePvLeistung() > 0 ? wr.getInstalliertePvLeistung() * 1000 * 12 * 30 : (Math.random() * 4250 + 750) * 12 * 30);
                break;
            case OVERALL:
                output = OverallValues(1 + Years.yearsBetween(von, bis).getYears(), wr.getInstalliertePvLeistung() > 0 ? wr.getInstalliertePvLeistung() * 1000 * 12 * 30 * 365 : (Math.random() * 4250 + 750) * 12 *30 *365);
                break;
        }
        return output;
    }
    /**
     * Only DAY, WEEK and MONTH are filled. YEAR and OVERALL return an empty array.
     */
    public static Double[] TotalOutput(Wechselrichter wr, DateTime von, DateTime bis, LogDatenEntity.LOGINTERVAL interval)
    {
        Double[] output = {};
        switch (interval) {
            case DAY: {
                // fieldsize 10 gives ten points per hour, so 24 hours give 240 values.
                double Powerlevels[] = DayValues(1 + Hours.hoursBetween(von, bis).getHours(), wr.getInstalliertePvLeistung() > 0 ? wr.getInstalliertePvLeistung() * 1000 : Math.random() * 2500 + 750, 10);
                output = new Double[Powerlevels.length];
                int index = 0;
                for (double powerlevel : Powerlevels)
                    output[index++] = powerlevel;
            } break;
            // 24 * 4 values for each day
            case MONTH:
            case WEEK:
            {
                // Each day contributes 96 points (24 hours at 4 points each), so a 7-day week
                // gives 672 values.
                int NumDays = 1 + Days.daysBetween(von, bis).getDays();
                double Powerlevels[] = DayValues(24, wr.getInstalliertePvLeistung() > 0 ? wr.getInstalliertePvLeistung() * 1000 : Math.random() * 2500 + 750, 4);
                output = new Double[Powerlevels.length * NumDays];
                int OutputIndex = 0;
                for(int i = 0; i < NumDays; i++) {
                    for (double powerlevel : Powerlevels)
                        output[OutputIndex++] = powerlevel;
                    // The next day's curve is drawn after the current one is copied. With a random
                    // base, the days differ in height; with a positive installed value, only the
                    // noise differs.
                    Powerlevels = DayValues(24, wr.getInstalliertePvLeistung() > 0 ? wr.getInstalliertePvLeistung() * 1000 : Math.random() * 2500 + 750, 4);

                }

            } break;
        }

        return output;
    }
    /**
     * Returns three parallel series of the same length. For DAY and YEAR they are offset copies of
     * separate curves, so their peaks fall at different times. Any interval outside the switch
     * leaves all three series empty.
     */
    public static DataTriple<Double[], Double[], Double[]> HousePower(Wechselrichter wr, DateTime von, DateTime bis, LogDatenEntity.LOGINTERVAL interval)
    {
        Double[] one = {};
        Double[] two = {};
        Double[] three = {};


        switch (interval) {

            case DAY:
            {
                int NumHours = 1 + Hours.hoursBetween(von, bis).getHours();

                one = new Double[NumHours];
                two = new Double[NumHours];
                three = new Double[NumHours];
                double base_one[] = DayValues(NumHours, wr.getInstalliertePvLeistung() > 0 ? wr.getInstalliertePvLeistung() * 666 : Math.random() * 1500 + 700);

                double base_two[] = DayValues(NumHours, wr.getInstalliertePvLeistung() > 0 ? wr.getInstalliertePvLeistung() * 666 : Math.random() * 2800 + 750);

                double base_three[] = DayValues(NumHours, wr.getInstalliertePvLeistung() > 0 ? wr.getInstalliertePvLeistung() * 666 : Math.random() * 1850 + 500);
                for (int i = 0; i < NumHours; ++i) {


                    two[i] = base_one[i];
                    // two takes base_one unshifted, while one and three read base_two and
                    // base_three 12 and 14 places ahead, wrapping modulo NumHours. With 24 hours,
                    // one[0] = base_two[12] and three[20] = base_three[10].
                    one[i] = base_two[(i + 6 * 2) % NumHours];
                    three[i] = base_three[(i + 7 * 2) % NumHours];
                }
            }
            break;
            case WEEK: {
                int NumDays = 1 + Days.daysBetween(von, bis).getDays();
                double base_one = (wr.getInstalliertePvLeistung() > 0 ? wr.getInstalliertePvLeistung() * 666 : Math.random() * 1500 + 700) * 12;
                one = ObjectizeDoubleArray(WeekValues(NumDays, base_one));

                double base_two = (wr.getInstalliertePvLeistung() > 0 ? wr.getInstalliertePvLeistung() * 666 : Math.random() * 2800 + 700) * 12;
                two = ObjectizeDoubleArray(WeekValues(NumDays, base_two));

                double base_three = (wr.getInstalliertePvLeistung() > 0 ? wr.getInstalliertePvLeistung() * 666 : Math.random() * 1850 + 500) * 12;
                three = ObjectizeDoubleArray(WeekValues(NumDays, base_three));
            }
            break;
            case MONTH:{
                int NumDays = 1 + Days.daysBetween(von, bis).getDays();
                double base_one = (wr.getInstalliertePvLeistung() > 0 ? wr.getInstalliertePvLeistung() * 666 : Math.random() * 1500 + 700) * 12;
                one = ObjectizeDoubleArray(MonthValues(NumDays, base_one));

                double base_two = (wr.getInstalliertePvLeistung() > 0 ? wr.getInstalliertePvLeistung() * 666 : Math.random() * 2800 + 700) * 12;
                two = ObjectizeDoubleArray(MonthValues(NumDays, base_two));


                double base_three = (wr.getInstalliertePvLeistung() > 0 ? wr.getInstalliertePvLeistung() * 666 : Math.random() * 1850 + 500) * 12;
                three = ObjectizeDoubleArray(MonthValues(NumDays, base_three));
            }
            break;
            case YEAR:
            {
                int NumMonths = 1 + Months.monthsBetween(von, bis).getMonths();

                one = new Double[NumMonths];
                two = new Double[NumMonths];
                three = new Double[NumMonths];

                double base_one[] = YearValues(NumMonths,wr.getInstalliertePvLeistung() > 0 ? wr.getInstalliertePvLeistung() * 666 * 12 * 30 : (Math.random() * 1500 + 700) * 12 * 30);
                double base_two[] = YearValues(NumMonths, wr.getInstalliertePvLeistung() > 0 ? wr.getInstalliertePvLeistung() * 666 * 12 * 30 : (Math.random() * 2800 + 750) * 12 * 30);
                double base_three[] = YearValues(NumMonths, wr.getInstalliertePvLeistung() > 0 ? wr.getInstalliertePvLeistung() * 666 * 12 * 30 : (Math.random() * 1850 + 500) * 12 * 30);

                for (int i = 0; i < NumMonths; ++i) {


                    two[i] = base_one[i];
                    one[i] = base_two[i];
                    // three is shifted by six months, wrapping. With 12 months, three[0] =
                    // base_three[6].
                    three[i] = base_three[(i + 6) % NumMonths];

                }
            }
            break;
            case OVERALL:{
                int NumYears = 1 + Years.yearsBetween(von, bis).getYears();
                double base_one = (wr.getInstalliertePvLeistung() > 0 ? wr.getInstalliertePvLeistung() * 666 : Math.random() * 1500 + 700) * 12 * 30 * 365;
                one = ObjectizeDoubleArray(OverallValues(NumYears, base_one));

                double base_two = (wr.getInstalliertePvLeistung() > 0 ? wr.getInstalliertePvLeistung() * 666 : Math.random() * 2800 + 700) * 12 * 30 * 365;
                two = ObjectizeDoubleArray(OverallValues(NumYears, base_two));

                double base_three = (wr.getInstalliertePvLeistung() > 0 ? wr.getInstalliertePvLeistung() * 666 : Math.random() * 1850 + 500) * 12 * 30 * 365;
                three = ObjectizeDoubleArray(OverallValues(NumYears, base_three));
            }
            break;
        }


        return new DataTriple<Double[], Double[], Double[]>(one, two, three);
    }

    /**
     * Uses one point per hour.
     */
    private static double[] DayValues(int Hours, double factor){
        return DayValues(Hours, factor, 1);
    }

    /**
     * The first and last fullHours/2 × fieldsize points are zero. The rest follow a half-sine from
     * 0 to pi with noise of up to ±factor/10, and the absolute value keeps the result
     * non-negative. Example with Hours 24 and fieldsize 1: indices 0–3 and 20–23 are zero. The
     * phase is (i − 4)/15 × pi, so it is 0 at i = 4 and pi at i = 19. Hours of 8 or less give all
     * zeros.
     */
    private static double[] DayValues(int Hours, double factor, int fieldsize){

        int fullHours = 8;
        double [] values = new double[Hours * fieldsize];
        for(int i = 0; i < Hours * fieldsize; ++i){
            if(i < fullHours / 2 * fieldsize || i >= (Hours * fieldsize) - (fullHours/2 * fieldsize))
                values[i] = 0;
            else
                values[i] =  Math.abs( Math.sin( (i - fullHours/2 * fieldsize) / (double)(Hours * fieldsize-fullHours * fieldsize - 1) * Math.PI) * factor + (Math.random() - 0.5) / (0.5) * factor / 10);
        }

        return values;
    }

    /**
     * Boxes each element so the result fits the Double[] series that DataTriple carries.
     */
    private static Double[] ObjectizeDoubleArray(double[] doubles){
        Double[] result = new Double[doubles.length];

        for(int i = 0; i < doubles.length; ++i)
            result[i] = doubles[i];

        return result;
    }
    /**
     * Each value is uniform in [factor/10, 1.1 × factor) and independent of its neighbours. A
     * factor of 60000 gives values from 6000 up to 66000.
     */
    private static double[] WeekValues(int Days, double factor){
        double[] values = new double[Days];
        for(int i =0; i < Days; ++i)
            values[i] = Math.random() * factor + factor / 10;

        return values;
    }

    /**
     * The same uniform noise is reused for each day of a month.
     */
    private static double[] MonthValues(int Days, double factor){
      return  WeekValues(Days, factor);
    }

    /**
     * The sine never drops below sin(pi/10) × factor, so with noise each value stays above about
     * 0.2 × factor. For 12 months the phase reaches pi/2 between i = 5 and i = 6, which is where
     * the curve peaks.
     */
    private static double[] YearValues(int Months, double factor){
        double[] values = new double[Months];
        for(int i =0; i < Months; ++i){
            // The phase runs from pi/10 to pi/10 + 0.8pi, a sine section peaking mid-range, plus
            // ±10% noise. A single month takes the phase pi/10.
            values[i] = Math.sin( i / (double)Math.max(Months - 1, 1) * 2.5132741228718345 + Math.PI / 10 * 1 ) * factor + (Math.random() - 0.5) / (0.5) * factor / 10;
        }

        return values;
    }
    /**
     * Uses the same uniform noise, with one value per year.
     */
    private static double[] OverallValues(int Years, double factor){
        return WeekValues(Years, factor);
    }

    /**
     * Both series share NumIntervals. Any interval outside the switch keeps the default of one
     * value. State of charge starts between 0 and 80 and stays within 0–100. Temperature starts
     * between 10 and 30 and stays within 5–50.
     */
    public static DataTuple<Double[], Double[]> BatteryData(Wechselrichter wr, DateTime von, DateTime bis, LogDatenEntity.LOGINTERVAL interval) {

        int NumIntervals = 1;

        switch (interval) {
            case DAY:
                NumIntervals = 1 + Hours.hoursBetween(von, bis).getHours();
                break;
            case WEEK:
            case MONTH:
                NumIntervals = 1 + Days.daysBetween(von, bis).getDays();
                break;
            case YEAR:
                NumIntervals = 1 + Months.monthsBetween(von, bis).getMonths();
                break;
            case OVERALL:
                NumIntervals = 1 + Years.yearsBetween(von, bis).getYears();
                break;
        }

        Double[] soc = SlighlyVariableValues(NumIntervals, Math.random() * 80, 1, new DataTuple<Double, Double>(0.0, 100.0));

        Double[] temp = SlighlyVariableValues(NumIntervals, Math.random() * 20 + 10, 1, new DataTuple<Double, Double>(5.0, 50.0));

        return new DataTuple<Double[], Double[]>(soc, temp);
    }

    /**
     * Builds a random walk. Each step flips a coin, then moves up or down by up to deltaRange and
     * is clamped to b above or a below. The first value is start on either branch and is not
     * clamped, so start must already lie inside the boundaries. A numValues of 0 gives an empty
     * array.
     */
    private static Double[] SlighlyVariableValues(int numValues, double start, double deltaRange, DataTuple<Double, Double> boundaries) {

        Double[] returnValue = new Double[numValues];
        for (int i = 0; i < numValues; ++i) {
            if (Math.random() > 0.5) //positive
            {
                if (i == 0) {
                    returnValue[i] = start;
                } else {
                    returnValue[i] = Math.min(returnValue[i - 1] + Math.random() * deltaRange, boundaries.b);
                }
            } else {

                if (i == 0) {
                    returnValue[i] = start;
                } else {
                    returnValue[i] = Math.max(returnValue[i - 1] - Math.random() * deltaRange, boundaries.a);
                }
            }
        }

        return returnValue;
    }

}
