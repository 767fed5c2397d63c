package BellaNo;

public interface ErrorListener {
  void onError(int source, String o);
}
