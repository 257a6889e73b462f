/*
 * Window onto a range of a parent list that maps each index onto the parent by adding a fixed
 * offset.
 */
package unnamed;

import java.util.List;
import java.util.RandomAccess;

public final class SubListView extends BaseList implements RandomAccess {

    public final BaseList parentList;

    public final int offset;

    public final int size;

    /**
     * The second argument is an end index, not a length: offset 2 and end 5 give size 3, covering
     * parent indexes 2 to 4.
     */
    public SubListView(BaseList _v, int _offset, int _size) {
        super(0);
        parentList = _v;
        offset = _offset;
        Util.checkRange(_offset, _size, _v.getSize());
        size = _size - _offset;
    }

    @Override
    public final int getSize() {
        return size;
    }

    @Override
    public final Object get(int _index) {
        int count = size;
        if (_index >= 0 && _index < count) {
            return parentList.get(offset + _index);
        }
        Errors.indexOutOfBounds("index: ", _index, ", size: ", count);
        return null;
    }

    @Override
    public final List subList(int _from, int _to) {
        Util.checkRange(_from, _to, size);
        // A nested view points at the same parent with a combined offset, so reads never pass
        // through a chain of views.
        return new SubListView(parentList, offset + _from, offset + _to);
    }
}
