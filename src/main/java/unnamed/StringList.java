/*
 * Splits text on the "#@" separator into trimmed items that can be read by index.
 */
package unnamed;

import java.util.ArrayList;

public class StringList {
    public ArrayList<String>items=new ArrayList<>();

    // Items are separated by "#@"
    public StringList(String text){
        // Trailing empty pieces are dropped, so "a #@ b#@" gives "a" and "b", while "" gives one
        // empty item.
        String []arr = text.split("#@");
        for(int i=0;i<arr.length;++i)
            items.add(arr[i].trim());
    }
    public String get(int index){
        return items.get(index);
    }
    public int size(){
        return items.size();
    }
}
