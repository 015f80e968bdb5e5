package de.drarivel.sap;

/**
 * Wrapper class to simplify unmarshalling of XSD Date.
 */
public class Day extends java.util.Date {

    /**
     * Serial ID
     */
    private static final long serialVersionUID = -505160413572020L;

    /**
     * Creates a new instance with the current date
     */
    public Day() {
        // Creates a Day holding the current instant, date and time of day included.
        super();
    }

    /**
     * Creates a new instance with the given milliseconds
     * 
     * @param millisec
     *            Date in milliseconds
     */
    public Day(long millisec) {
        // Keeps the instant unchanged; MarshalDay builds instances from a parsed date's
        // milliseconds.
        super(millisec);
    }

}
