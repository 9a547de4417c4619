/*
 * Callback for ExpandableTextView links: list position and tag id, empty for Read Full Story.
 */
package common;

public interface ReadFullStoryInterface {

    public void clickReadFullStory(int position, String hastag_id);

}
