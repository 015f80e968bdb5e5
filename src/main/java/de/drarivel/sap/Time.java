package de.drarivel.sap;

/**
 * Wrapper class to simplify unmarshalling of XSD Time.
 */
public class Time extends java.util.Date {

    /**
     * Serial ID
     */
    private static final long serialVersionUID = -4696203140427724835L;

    public Time() {

    }

    /**
     * Wraps a millisecond instant; MarshalTime builds instances from parsed time values.
     */
    public Time(long time) {
        super(time);
    }
}
