/*
 * Unchecked exception for a regular-expression syntax error that stores a description, the
 * offending pattern and an error index, and builds its text only when getMessage is called.
 * getMessage goes through the private Desc and Regex accessors, so a null description falls back
 * to a default text. The index and a caret line are added only when the index lies inside the
 * pattern.
 */
package com.bratenor.lang.util.regex;

//////////////////////////////////////////////////////////////////
//
// This class is intended to represent an unchecked regular-expression syntax-parsing-exception
//
//////////////////////////////////////////////////////////////////

public class PatternSyntaxException extends IllegalArgumentException {

    // Serial version ID, for serialization purpose

    static final long serialVersionUID = 0;

    /////////////////////////////////////////////////////////
    //
    //					Members
    //
    /////////////////////////////////////////////////////////

    // desription
    private String mDesc;
    // regex
    private String mRegex;
    // index
    private int mIndex;

    /////////////////////////////////////////////////////////
    //
    //					Construction
    //
    /////////////////////////////////////////////////////////

    ////////////////////////////////////////////////////////////////
    //
    //  PatternSyntaxException constructor, constructs object with
    //  the passed arguments
    //
    ///
    ////////////////////////////////////////////////////////////////

    public PatternSyntaxException
            ( final String desc, final String regex, int index ) {
        // Values are stored exactly as given with no checks, and no message is passed to the
        // superclass, so the overridden getMessage is the only source of text. A null pattern or
        // an out-of-range index is handled only when the message is built.
        this.mDesc = desc;
        this.mRegex = regex;
        this.mIndex = index;
    }

    ////////////////////////////////////////////////////////////////
    //
    //   Provides string description of the exception
    //
    ///
    ////////////////////////////////////////////////////////////////

    @Override
    public String getMessage() {
        StringBuilder message = new StringBuilder(Desc());

        String regex = Regex();
        // The index counts only when the pattern is non-null and 0 <= index < length. For the
        // pattern "a(b", of length 3, an index of 3 or -1 suppresses both the "near index" part
        // and the caret line.
        boolean validIdx =
                regex != null && mIndex >= 0 && mIndex < regex.length();
        if ( validIdx ) {
            message.append(" near index ").append(mIndex);
        }

        // The pattern line is always appended; a null pattern appears as the text null, as
        // StringBuilder renders a null String.
        message.append("\n").append(regex);

        if( validIdx ) {
            message.append("\n");
            // The caret follows index - 1 spaces: for index 3 that is two spaces then ^, and for
            // index 0 or 1 the caret starts the line.
            for (int i = 0; i < mIndex - 1; i++) {
                message.append(' ');
            }
            message.append('^');
        }

        return message.toString();
    }

    ////////////////////////////////////////////////////////////////
    //
    // facility method gets the full name of the exception class
    //
    ////////////////////////////////////////////////////////////////

    public final String GetFullName() {
        // Joins the fixed literal prefix with the runtime simple class name, so a subclass reports
        // its own name.
        return "$WEFI_PKG_NAME." + this.getClass().getSimpleName();
    }

    ////////////////////////////////////////////////////////////////
    //
    // facility of "inherited" method
    //
    ///
    ////////////////////////////////////////////////////////////////

    private String Desc() {
        // A null description yields the fixed default text, so the message never begins with
        // "null".
        return mDesc == null ? "Bad regular expression syntax" : mDesc;
    }

    ////////////////////////////////////////////////////////////////
    //
    // facility of "inherited" method
    //
    ///
    ////////////////////////////////////////////////////////////////

    private String Regex() {
        return mRegex;
    }
}
