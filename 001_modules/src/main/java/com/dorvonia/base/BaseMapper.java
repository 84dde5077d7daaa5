package com.dorvonia.base;

import java.util.List;

/**
 * DTO 与实体互转
 *
 * @param <D> DTO
 * @param <E> 实体
 */
public interface BaseMapper<D, E> {

    E toEntity(D dto);

    D toDto(E entity);

    List<E> toEntity(List<D> dtoList);

    List<D> toDto(List<E> entityList);
}
