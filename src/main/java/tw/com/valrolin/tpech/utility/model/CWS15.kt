/*
 * Declares an empty class with no members or behaviour.
 */
package tw.com.valrolin.tpech.utility.model

public class CWS15
