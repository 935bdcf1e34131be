package net.nightwhistler.pageturner.dto;

/**
 * A highlighted passage of a book with the note its reader wrote on it.
 */
public class HighLight {

    private String displayText;
    private String userName;
    private String textNote;

    public HighLight(String displayText, String userName, String textNote) {
        this.displayText = displayText;
        this.userName = userName;
        this.textNote = textNote;
    }

    public String getDisplayText() {
        return displayText;
    }

    public String getUserName() {
        return userName;
    }

    public String getTextNote() {
        return textNote;
    }
}
