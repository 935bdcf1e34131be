/*
 * Collects the links of an OpenSearch description. getSearchLink returns the first link added
 * whose type is application/atom+xml, or null when no link matches.
 */
package net.nightwhistler.nucular.parser.opensearch;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.nightwhistler.nucular.atom.Link;

public class SearchDescription {
	
	private List<Link> links;
	
	public SearchDescription() {
		this.links = new ArrayList<Link>();
	}
	
	public void addLink (Link link) {
		this.links.add( link );
	}

    public Link getSearchLink() {

        for ( Link link: links ) {
            if ( "application/atom+xml".equals(link.getType()) ) {
                return link;
            }
        }

        return null;
    }
}
