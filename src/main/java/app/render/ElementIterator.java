/*
 * Walks var type ids from zero up to the owner's size, returning the cached DefinitionLoader for
 * each id or loading it through the owner on a miss.
 */
package app.render;

import java.util.Iterator;

public final class ElementIterator
    implements Iterator
{

    public ElementIterator(VarTypeRegistry varTypeRegistry)
    {
        this.owner = varTypeRegistry;
    }

    public final boolean hasNext()
    {
        return index < owner.size;
    }

    public final Object next()
    {
        // Post-increment returns the current id and advances it, so hasNext then tests the
        // following id.
        int varTypeId = index++;
        DefinitionLoader dummyVarType = (DefinitionLoader)owner.cache.get(varTypeId);
        if(dummyVarType != null)
            return dummyVarType;
        return owner.loadVarType(varTypeId);
    }

    public final void remove()
    {
        throw new UnsupportedOperationException();
    }

    public int index;
    public final VarTypeRegistry owner;



}
