/*
 * Unchecked exception for SVG parsing failures, built from a message, a cause, or both.
 */
package com.dordabex.paintview.svgandroid;

public class SVGParseException extends RuntimeException {
	 public SVGParseException(String message) {
	        super(message);
	    }

	    public SVGParseException(String message, Throwable cause) {
	        super(message, cause);
	    }

	    public SVGParseException(Throwable cause) {
	        super(cause);
	    }
}
