/*
 * Converts fonds records between the Fonds entity and FondsDTO in both directions, including each
 * record's nested categories and departments. Each conversion builds new objects and copies the
 * fields one by one. A null input gives null, and a null collection stays null rather than
 * becoming empty. Category trees are converted recursively through their children lists, one call
 * per node, so the work grows with tree size and depth. The department collection changes shape on
 * the way: a DTO list becomes an entity set, and an entity set becomes a DTO list. The class holds
 * no fields, so its methods share no state.
 */
package com.dorvonia.modules.system.mapstruct;

import com.dorvonia.modules.system.domain.Category;
import com.dorvonia.modules.system.domain.Depts;
import com.dorvonia.modules.system.domain.Fonds;
import com.dorvonia.modules.system.dto.CategoryDTO;
import com.dorvonia.modules.system.dto.DeptsDTO;
import com.dorvonia.modules.system.dto.FondsDTO;

import java.util.HashSet;
import java.util.Set;

import org.springframework.stereotype.Component;

@Component
public class FondsMapperImpl implements FondsMapper {

    /**
     * Copies the nine plain fonds fields as they are and then converts the two nested collections.
     * A null DTO yields null rather than an empty entity.
     */
    @Override
    public Fonds toEntity(FondsDTO fondsDTO) {
        if ( fondsDTO == null ) {
            return null;
        }

        Fonds fonds = new Fonds();

        fonds.setId( fondsDTO.getId() );
        fonds.setFondsNo( fondsDTO.getFondsNo() );
        fonds.setFondsName( fondsDTO.getFondsName() );
        fonds.setFondsNamePy( fondsDTO.getFondsNamePy() );
        fonds.setFondsNameAbbr( fondsDTO.getFondsNameAbbr() );
        fonds.setFondsNameAbbrPy( fondsDTO.getFondsNameAbbrPy() );
        fonds.setFondsStatus( fondsDTO.getFondsStatus() );
        fonds.setFondsRemarks( fondsDTO.getFondsRemarks() );
        fonds.setFondsOrders( fondsDTO.getFondsOrders() );
        // Categories stay a Set on both sides. Each element is converted together with its whole
        // subtree of children.
        fonds.setCategorys( categoryDTOSetToCategorySet( fondsDTO.getCategorys() ) );
        // The DTO's department List becomes a HashSet here. Entries that are equal under Depts
        // equals/hashCode merge into one, and the list order is not kept.
        fonds.setDepts( deptsDTOListToDeptsSet( fondsDTO.getDepts() ) );

        return fonds;
    }

    /**
     * Mirrors toEntity field for field. The department Set turns back into a List whose order is
     * the set's iteration order.
     */
    @Override
    public FondsDTO toDto(Fonds fonds) {
        if ( fonds == null ) {
            return null;
        }

        FondsDTO fondsDTO = new FondsDTO();

        fondsDTO.setId( fonds.getId() );
        fondsDTO.setFondsNo( fonds.getFondsNo() );
        fondsDTO.setFondsName( fonds.getFondsName() );
        fondsDTO.setFondsNamePy( fonds.getFondsNamePy() );
        fondsDTO.setFondsNameAbbr( fonds.getFondsNameAbbr() );
        fondsDTO.setFondsNameAbbrPy( fonds.getFondsNameAbbrPy() );
        fondsDTO.setFondsStatus( fonds.getFondsStatus() );
        fondsDTO.setFondsRemarks( fonds.getFondsRemarks() );
        fondsDTO.setFondsOrders( fonds.getFondsOrders() );
        fondsDTO.setDepts( deptsSetToDeptsDTOList( fonds.getDepts() ) );
        fondsDTO.setCategorys( categorySetToCategoryDTOSet( fonds.getCategorys() ) );

        return fondsDTO;
    }

    /**
     * Keeps the size and order of the input, and a null element turns into a null entry. The
     * ArrayList is presized to the input size so it never grows while filling.
     */
    @Override
    public java.util.List<Fonds> toEntity(java.util.List<FondsDTO> dtoList) {
        if ( dtoList == null ) {
            return null;
        }

        java.util.List<Fonds> list = new java.util.ArrayList<Fonds>( dtoList.size() );
        for ( FondsDTO fondsDTO : dtoList ) {
            list.add( toEntity( fondsDTO ) );
        }

        return list;
    }

    /**
     * Converts each element in order through the single-object toDto. Null elements stay null, and
     * a null list returns null.
     */
    @Override
    public java.util.List<FondsDTO> toDto(java.util.List<Fonds> entityList) {
        if ( entityList == null ) {
            return null;
        }

        java.util.List<FondsDTO> list = new java.util.ArrayList<FondsDTO>( entityList.size() );
        for ( Fonds fonds : entityList ) {
            list.add( toDto( fonds ) );
        }

        return list;
    }

    /**
     * Converts a children list for categoryDTOToCategory, and that method calls back into this one
     * for each child. The two recurse once per tree level until a node's children are null.
     */
    protected java.util.List<Category> categoryDTOListToCategoryList(java.util.List<CategoryDTO> list) {
        if ( list == null ) {
            return null;
        }

        java.util.List<Category> list1 = new java.util.ArrayList<Category>( list.size() );
        for ( CategoryDTO categoryDTO : list ) {
            list1.add( categoryDTOToCategory( categoryDTO ) );
        }

        return list1;
    }

    /**
     * Copies twelve scalar category fields and then recurses into the children. A null children
     * list stays null on the entity.
     */
    protected Category categoryDTOToCategory(CategoryDTO categoryDTO) {
        if ( categoryDTO == null ) {
            return null;
        }

        Category category = new Category();

        category.setId( categoryDTO.getId() );
        category.setCnName( categoryDTO.getCnName() );
        category.setCode( categoryDTO.getCode() );
        category.setPid( categoryDTO.getPid() );
        category.setIsType( categoryDTO.getIsType() );
        category.setIsCase( categoryDTO.getIsCase() );
        category.setArrangeType( categoryDTO.getArrangeType() );
        category.setIsFiling( categoryDTO.getIsFiling() );
        category.setFilingId( categoryDTO.getFilingId() );
        category.setFilingPosition( categoryDTO.getFilingPosition() );
        category.setRemark( categoryDTO.getRemark() );
        category.setCategorySeq( categoryDTO.getCategorySeq() );
        category.setChildren( categoryDTOListToCategoryList( categoryDTO.getChildren() ) );

        return category;
    }

    protected Set<Category> categoryDTOSetToCategorySet(Set<CategoryDTO> set) {
        if ( set == null ) {
            return null;
        }

        // Sizes the set so it holds every element without rehashing at the default 0.75 load
        // factor. For 30 elements: 30/0.75 = 40, plus 1 gives 41, and max(41, 16) = 41. For 5
        // elements: 6.67 truncates to 6, plus 1 is 7, and max(7, 16) gives 16.
        Set<Category> set1 = new HashSet<Category>( Math.max( (int) ( set.size() / .75f ) + 1, 16 ) );
        for ( CategoryDTO categoryDTO : set ) {
            set1.add( categoryDTOToCategory( categoryDTO ) );
        }

        return set1;
    }

    /**
     * Copies the eight department fields one to one. It has no nested collections, so it does not
     * recurse.
     */
    protected Depts deptsDTOToDepts(DeptsDTO deptsDTO) {
        if ( deptsDTO == null ) {
            return null;
        }

        Depts depts = new Depts();

        depts.setId( deptsDTO.getId() );
        depts.setDeptsParentsId( deptsDTO.getDeptsParentsId() );
        depts.setDeptsCode( deptsDTO.getDeptsCode() );
        depts.setDeptsName( deptsDTO.getDeptsName() );
        depts.setDeptsAbbr( deptsDTO.getDeptsAbbr() );
        depts.setDeptsStatus( deptsDTO.getDeptsStatus() );
        depts.setDeptsRemarks( deptsDTO.getDeptsRemarks() );
        depts.setDeptsOrders( deptsDTO.getDeptsOrders() );

        return depts;
    }

    protected Set<Depts> deptsDTOListToDeptsSet(java.util.List<DeptsDTO> list) {
        if ( list == null ) {
            return null;
        }

        // Uses the same capacity rule as the category set. Because the source is a list, duplicate
        // DTOs collapse into one entity, and the set can end up smaller than the list.
        Set<Depts> set = new HashSet<Depts>( Math.max( (int) ( list.size() / .75f ) + 1, 16 ) );
        for ( DeptsDTO deptsDTO : list ) {
            set.add( deptsDTOToDepts( deptsDTO ) );
        }

        return set;
    }

    protected DeptsDTO deptsToDeptsDTO(Depts depts) {
        if ( depts == null ) {
            return null;
        }

        DeptsDTO deptsDTO = new DeptsDTO();

        deptsDTO.setId( depts.getId() );
        deptsDTO.setDeptsParentsId( depts.getDeptsParentsId() );
        deptsDTO.setDeptsCode( depts.getDeptsCode() );
        deptsDTO.setDeptsName( depts.getDeptsName() );
        deptsDTO.setDeptsAbbr( depts.getDeptsAbbr() );
        deptsDTO.setDeptsStatus( depts.getDeptsStatus() );
        deptsDTO.setDeptsRemarks( depts.getDeptsRemarks() );
        deptsDTO.setDeptsOrders( depts.getDeptsOrders() );

        return deptsDTO;
    }

    /**
     * The result has the same count as the set. Its order is the set's iteration order, so callers
     * should not rely on a stable department order.
     */
    protected java.util.List<DeptsDTO> deptsSetToDeptsDTOList(Set<Depts> set) {
        if ( set == null ) {
            return null;
        }

        java.util.List<DeptsDTO> list = new java.util.ArrayList<DeptsDTO>( set.size() );
        for ( Depts depts : set ) {
            list.add( deptsToDeptsDTO( depts ) );
        }

        return list;
    }

    protected java.util.List<CategoryDTO> categoryListToCategoryDTOList(java.util.List<Category> list) {
        if ( list == null ) {
            return null;
        }

        // Presized to the source size, this keeps the child order of the entity tree in the DTO
        // tree.
        java.util.List<CategoryDTO> list1 = new java.util.ArrayList<CategoryDTO>( list.size() );
        for ( Category category : list ) {
            list1.add( categoryToCategoryDTO( category ) );
        }

        return list1;
    }

    protected CategoryDTO categoryToCategoryDTO(Category category) {
        if ( category == null ) {
            return null;
        }

        CategoryDTO categoryDTO = new CategoryDTO();

        categoryDTO.setId( category.getId() );
        categoryDTO.setCnName( category.getCnName() );
        categoryDTO.setCode( category.getCode() );
        categoryDTO.setPid( category.getPid() );
        categoryDTO.setIsType( category.getIsType() );
        categoryDTO.setIsCase( category.getIsCase() );
        categoryDTO.setArrangeType( category.getArrangeType() );
        categoryDTO.setCategorySeq( category.getCategorySeq() );
        categoryDTO.setIsFiling( category.getIsFiling() );
        categoryDTO.setFilingId( category.getFilingId() );
        categoryDTO.setFilingPosition( category.getFilingPosition() );
        categoryDTO.setRemark( category.getRemark() );
        // Recurses through categoryListToCategoryDTOList for each child, which rebuilds the tree
        // to the same depth as the entity's children.
        categoryDTO.setChildren( categoryListToCategoryDTOList( category.getChildren() ) );

        return categoryDTO;
    }

    protected Set<CategoryDTO> categorySetToCategoryDTOSet(Set<Category> set) {
        if ( set == null ) {
            return null;
        }

        // The capacity rule is the same as in categoryDTOSetToCategorySet, for example 30 elements
        // give an initial capacity of 41.
        Set<CategoryDTO> set1 = new HashSet<CategoryDTO>( Math.max( (int) ( set.size() / .75f ) + 1, 16 ) );
        for ( Category category : set ) {
            set1.add( categoryToCategoryDTO( category ) );
        }

        return set1;
    }
}
