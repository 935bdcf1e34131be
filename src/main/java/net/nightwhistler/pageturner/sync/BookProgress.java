package net.nightwhistler.pageturner.sync;

/**
 * One stored reading position of a book, as ProgressService.storeProgress takes it.
 */
public class BookProgress {

    public final int spineIndex;
    public final int chapterPage;
    public final int offset;

    public BookProgress(int spineIndex, int chapterPage, int offset) {
        this.spineIndex = spineIndex;
        this.chapterPage = chapterPage;
        this.offset = offset;
    }
}
