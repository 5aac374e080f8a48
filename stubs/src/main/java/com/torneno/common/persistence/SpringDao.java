// Stand-in for the host platform's DAO base: the basic operations on one entity type.
package com.torneno.common.persistence;

public interface SpringDao<T, I> {
    I create(T entity);

    T get(I id);

    void update(T entity);

    void delete(I id);

    void deleteAll();
}
