/*
 * Splits a string on the "@#" delimiter into trimmed, non-empty parts, keeps them for
 * case-insensitive matching, and joins them with " / " for display.
 */
package unnamed;

import java.util.ArrayList;

public class SearchableList {
  public ArrayList<String> parts = new ArrayList<String>();
  public String joined = "";
  public SearchableList(String theString) {
    // Separate them by the '@#' delimeter
    String[] seperateParts = theString.split("@#");
    
    for(int i=0; i<seperateParts.length; i++) {
      String str = seperateParts[i].trim();
      // Blank segments are dropped, so "a @# @#b" yields parts a and b and joined "a / b".
      if (str.length() > 0) {
        if (joined.length() > 0) joined += " / ";
        joined += str;
        parts.add(str);
      }
    }
  }
  
  public boolean containsText(String find) {
    
    // An empty search term matches whenever at least one part exists.
    find = find.toLowerCase().trim();
    for(int i=0; i<parts.size(); i++) {
      String part = parts.get(i).toLowerCase();
      if (part.contains(find)) return true;
    }
    return false;
  }
  
  public boolean startsWithText(String find) {

    find = find.toLowerCase().trim();
    for(int i=0; i<parts.size(); i++) {
      String part = parts.get(i).toLowerCase();
      if (part.startsWith(find)) return true;
    }
    return false;
  }
  
  public String toString() {
    return joined;
  }
}
