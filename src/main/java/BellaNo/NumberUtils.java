/*
 * Static helpers for parsing numbers without throwing, producing seeded random values, rounding at
 * a chosen decimal place, and throwing cast errors with a formatted message.
 */
package BellaNo;

import java.util.Random;

public class NumberUtils
{
    /**
     * The parsed value is written to result[0] only on success. On any failure, including a null
     * string or a null or empty result array, the exception is swallowed, false is returned and
     * the array is left as it was.
     */
    public static boolean tryParseInt(String str, int[] result)
    {
        boolean success = false;
        try
        {
            result[0] = Integer.parseInt(str);
            success = true;
        }
        catch (Exception e){} // Ignored
        return success;
    }
    public static boolean tryParseFloat(String str, float[] result)
    {
        boolean success = false;
        try
        {
            result[0] = Float.parseFloat(str);
            success = true;
        }
        catch (Exception e){} // Ignored
        return success;
    }
    public static boolean tryParseDouble(String str, double[] result)
    {
        boolean success = false;
        try
        {
            result[0] = Double.parseDouble(str);
            success = true;
        }
        catch (Exception e){} // Ignored
        return success;
    }


    public static double randomNow() // Returns random number between 0 and 1
    {
        return randomFromSeed(System.currentTimeMillis());
    }
    /**
     * A fresh Random is seeded on each call, so equal seeds give equal results; calls to randomNow
     * within the same millisecond return the same value.
     */
    public static double randomFromSeed(long now) // Returns random number between 0 and 1
    {
        Random rnd = new Random(now);
        return rnd.nextDouble();
    }


    /**
     * Scales by a power of ten, rounds half away from zero, then scales back: roundTo(2, 3.14159)
     * gives 3.14. A negative precision rounds to tens, hundreds and so on, so roundTo(-2, 1234)
     * gives 1200.
     */
    public static double roundTo(int precision, double value)
    {
        if (precision == 0) return round(value);
        if ( precision > 0 )
        {
            double factor = Math.pow(10.0, precision);
            return round(value * factor) / factor;
        }
        else
        {
            double factor = Math.pow(10.0, Math.abs(precision));
            return round(value / factor) * factor;
        }
    }

    public static double round(double value)
    {
        // Rounds the magnitude and then restores the sign, so halves go away from zero: -2.5
        // becomes -3, where Math.round would give -2.
        return ((value < 0) ? -1 : 1 ) * Math.floor(Math.abs(value) + 0.5);
    }
    public static double ceil(double value)
    {
        return Math.ceil(value);
    }
    /**
     * Floors toward negative infinity at the given decimal place, so floorTo(1, -1.25) gives -1.3.
     */
    public static double floorTo(int precision, double value)
    {
        if (precision == 0) return Math.floor(value);
        if ( precision > 0 )
        {
            double factor = Math.pow(10.0, precision);
            return Math.floor(value * factor) / factor;
        }
        else
        {
            double factor = Math.pow(10.0, Math.abs(precision));
            return Math.floor(value / factor) * factor;
        }
    }

    public static double toDegrees(double value)
    {
        return (value * (180 / Math.PI));
    }
    public static double toRadians(double value)
    {
        return (value * (Math.PI / 180));
    }
    /**
     * Each throw helper always throws; the value is passed as the argument for the {0} placeholder
     * in the message.
     */
    public static void throwFloatCastError(String propertyName, String value) throws CastException
    {
        throw ErrorMessages.createException(propertyName, "Unable to cast [{0}] to a float.", new Object[] { value });
    }
    public static void throwIntCastError(String propertyName, String value) throws CastException
    {
        throw ErrorMessages.createException(propertyName, "Unable to cast [{0}] to an integer.", new Object[] { value });
    }
    public static void throwNumberCastError(String propertyName, String value) throws CastException
    {
        throw ErrorMessages.createException(propertyName, "Unable to cast [{0}] to number.", new Object[] { value });
    }
    public static void throwNotPositiveError(String propertyName, String value) throws CastException
    {
        throw ErrorMessages.createException(propertyName, "This argument requires a positive number. Provided: [{0}].", new Object[] { value });
    }

    /**
     * The cast truncates toward zero, so -2.7 gives -2.
     */
    public static long toLong(double value)
    {
        return (long) value;
    }
}
