/*
 * Marker interface that adds no members to BaseService, only a distinct type.
 */
package BellaNo;

public interface FileEntryAccessor extends BaseService{

}
