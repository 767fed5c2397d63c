package BellaNo;

// Marker interface without members.
public interface Marker
{
}
