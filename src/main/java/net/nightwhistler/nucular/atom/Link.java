package net.nightwhistler.nucular.atom;

/**
 * A link element of an Atom or OpenSearch description: where it points and its media type.
 */
public class Link {

    private String href;
    private String type;

    public Link(String href, String type) {
        this.href = href;
        this.type = type;
    }

    public String getHref() {
        return href;
    }

    public String getType() {
        return type;
    }
}
