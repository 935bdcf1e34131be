package net.nightwhistler.pageturner.sync;

import java.util.List;

/**
 * Interface for getting / setting the progress
 * on a certain book.
 */
public interface ProgressService {

    /**
     * Fetches all known progress for a given book.
     *
     * @param identifier Identifier for this book.
     * @return A list of BookProgress objects.
     */
    List<BookProgress> getProgress(String identifier) throws AccessException;

    /**
     * Stores the progress for a given book.
     *
     * @param identifier Identifier for this book.
     * @param spineIndex the Spine index for this book location.
     * @param chapterPage the Page number within the spine index
     * @param offset The offset in the current page.
     */
    void storeProgress(String identifier, int spineIndex, int chapterPage, int offset ) throws AccessException;
}
