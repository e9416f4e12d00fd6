/*
 * Declares native methods implemented in the IFTNative library; each call hands its arguments to
 * native code and returns that code's result.
 */
package QuadeFen;

public class QuadeFen_2
{
 static {
       // Runs once when the class is initialised; if the library is not on java.library.path,
       // UnsatisfiedLinkError is thrown and none of the methods can be used.
       System.loadLibrary("IFTNative");
   }

public native int createKey(String keyName);
public native int AddValue(String keyName,String valueName,String Value);
public native String GetValue(String keyName,String valueName);
public native int DeleteKey(String keyName);
public native int CreateLink(String LnkArguments,String LnkName,String LnkFullPath,int WorkingDirectory,char   IconNum,String  TargetPath,String  Description, int    HotKey,String LnkShowCmd);

public native int DoStopSvc(String szCmdline);

public native int DoStartSvc(String szCmdline);

public native int DelSvc(String szCmdline);

public native int AddSvc(String ServiceName,String SszWindowName,String Cmdline);
public native String WindowsDirectory();

}
