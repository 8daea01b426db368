package conf;

import com.bratenor.file.WfTextFileReader;
import com.bratenor.logger.WfLog;
import com.bratenor.util.lang.xcpt.WfException;

import java.io.IOException;
import java.util.Map;

/**
 * Class for actual parsing process
 */
class WfConfigFileParser
{
  
    /**
     * Parser state. mLastConfigKey receives the values that follow the most recent header. The
     * mCurrent* fields are set as side effects of IsHeader, GetParent and IsValue, and the caller
     * reads them right after.
     */
    private WfConfigKeyItf mLastConfigKey;
    private Map<String, WfConfigKeyItf> mNodes;
    private WfTextFileReader mFile;
    private String mPath;
    private String mCurrentKeyName;
    private int mCurrentLine;
    private String mCurrentHeader;
    private String mCurrentValueName;
    private String mCurrentValueData;
    /**
     * Overwritten by SetCurrentType for every accepted value line, because a type letter is
     * required.
     */
    private TConfigValueType mCurrentType = TConfigValueType.CVT_INT32;
    private boolean mEmptyLine;
  
    
    /**
     * The top header of the file must equal path. nodes must already hold the key for path and for
     * the parent of every later header.
     */
    public static WfConfigFileParser Create(WfTextFileReader file,final String path,Map<String, WfConfigKeyItf> nodes)
    {
      return new WfConfigFileParser(file,path,nodes);
    }
    
    /**
     * Entry to parsing process
     * @throws WfException
     * @throws IOException 
     */
    public void Parse() throws IOException, WfException
    {
      // Phase one skips empty lines. The first non-empty line must be a header exactly equal to
      // mPath, or the file is rejected. An empty file, or one with only empty lines, leaves ok
      // false.
      boolean ok = false;
      String line;
      
      while(true){
        line = GetNextLine();
        if(line == null){
          break;
        }
        if(line.length() == 0) continue;
        if(!IsHeader(line)){
          throw new WfException("First line in not a valid header file");
        }
        if(mCurrentHeader.compareTo(mPath) != 0){
          LogErrorAndThrow(new StringBuilder(100).append("Got illegal header ... it") 
                                            .append(" is expected that the first header will match against")
                                            .append(" expected path [").append(mPath).append("]"));
        }
        ok = true;
        break;
        
      }
      if(!ok){
        WfLog.Err(module, "no appropriate header was found on input file");
        throw new WfException("no appropriate header was found on input file");
      }
      
      // Values that come before the first sub-header are stored on the key for mPath itself.
      mLastConfigKey = GetNodeByString(mPath);
      
      if(mLastConfigKey == null){// should never happen!!
        WfLog.Err(module, "Internal error: It is expected that data tree will" + 
        " contain the supplier path upon creation; got null instead");    
        throw new WfException("Internal error: It is expected that data tree will" + 
        " contain the supplier path upon creation; got null instead");
      }
      
      // Phase two: each later line is either a header or a value line. A header creates a sub-key
      // and sends the following values to it. A value line is stored on the current key.
      while(true){
        line = GetNextLine();
        if(line == null) break;
        if(line.length() == 0) continue;
        if(IsHeader(line)){
          // Example with mPath root/engine: header [root/engine/main/location] gives parent
          // root/engine/main and key name location. A repeated [root/engine] has no slash after
          // mPath, so its parent is null and the file is rejected.
          String parent = GetParent(mCurrentHeader);
          if(parent == null){
            LogErrorAndThrow(new StringBuilder(50).append("invalid ")
                    .append("header observed ").append(mCurrentHeader));
          }
          WfConfigKeyItf node = mNodes.get(parent);
          if(node == null){
            LogErrorAndThrow(new StringBuilder(50).append("Illegal ")
                    .append("key. no parent path exists on tree"));
          }
          // LogErrorAndThrow always throws, so node is non-null here. The parent stays open only
          // for CreateSub and is closed even if CreateSub throws.
          node.Open();
          try{
            mLastConfigKey = node.CreateSub(mCurrentKeyName);
          }
          finally{
            node.Close();
          }
          continue; // continue to next data
        }
        if(IsValue(line)){
          AddValue(); 
          continue; // continue to next data
        }
       if(mEmptyLine){
          mEmptyLine = false;
          continue;
        }
       LogErrorAndThrow(new StringBuilder(50).append("Illegal ")
                    .append("config file entry: not a header neither a ")
                    .append("valid value."));
      } 
    }
    
    //=========================== private ==================================//
    /**
     * constructor 
     * @param file
     * @param path
     * @param nodes 
     */
    private WfConfigFileParser(WfTextFileReader file,final String path,Map<String, WfConfigKeyItf> nodes)
    {
      this.mNodes = nodes;
      this.mFile = file;
      this.mPath = path;
    }

    /**
     * saves current parsed key + value
     * @throws WfException 
     */
    private void AddValue() throws WfException
    {
      // ok records that Open succeeded, so Close runs only on a key that was actually opened.
      boolean ok = false;
      try{
        mLastConfigKey.Open();
        ok = true;
        switch(mCurrentType){
          case CVT_INT32:
            // A non-numeric or out-of-range value, e.g. 3000000000 typed I, makes parseInt throw
            // NumberFormatException. That is not a WfException, so it leaves without line info,
            // but the finally still closes the key.
            int int32Val = Integer.parseInt(mCurrentValueData);
            mLastConfigKey.SetInt32(mCurrentValueName, int32Val);
          break;
          case CVT_INT64:
            long int64Val = Long.parseLong(mCurrentValueData);
            mLastConfigKey.SetInt64(mCurrentValueName, int64Val);
          break;
          case CVT_STRING:
            mLastConfigKey.SetString(mCurrentValueName, mCurrentValueData);
          break;
        }
      }
      catch(WfException wfException){
        // Rethrown with the current line number appended.
        LogErrorAndThrow(new StringBuilder(wfException.toString()));
      }
      finally{
        if(ok){
          mLastConfigKey.Close();
        }
      }
    }
    
    /**
     * extracts the key
     * @param header an header row string e.g. [root/engine/main/location]
     * @return  a string of the headers parent path e.g. root/engine/main
     */
    private String GetParent(final String header)
    {
      // Side effect: sets mCurrentKeyName to the segment after the last slash.
      String parent;
      int headerLen, pathLen, pos;
      char ch;
      headerLen = header.length();
      pathLen = mPath.length();
      // The slash is searched for only at or past the length of mPath. Since IsHeader ensures the
      // header starts with mPath, the parent always keeps mPath as its prefix.
      for(pos = headerLen -1; pos >= pathLen; pos--){
        ch = header.charAt(pos);
        if(ch == '/'){
          parent = header.substring(0,pos);
          mCurrentKeyName = header.substring(pos + 1);
          return parent;
        }
      }
      return null;
    }
    
    /**
     * checks if a row is a value and sets the local variables if it is a value
     * real row: LogPath     = I / 3
     * @param line 
     * @return  if it is a valid value
     */
    private boolean IsValue(final String line)
    {
      // Accepted form is name = T / data, where T is I, L or S and whitespace around = and / is
      // optional. Example: LogPath     = I / 3 gives name LogPath, type INT32 and data 3. S data
      // must be quoted, as in Name = S / "a b", and runs to the next quote with no escapes. Only
      // whitespace may follow the data. The fields are written as parsing goes, even if the line
      // is later rejected.
      boolean retVal = true;
      char ch;
      int pos, lineLen, startPos = -1;
      final int st_prsKeyBegin = 0;
      final int st_prsKeyName = 1;
      final int st_prsKeyEqualOnly = 2;
      final int st_prsTypeBegin = 3;
      final int st_prsTypeEqual = 4;
      final int st_prsDataBegin = 5;
      final int st_prsStringData = 6;
      final int st_prsStringDataEnd = 7;
      final int st_prsSameLineCmt = 8;
      
      int parseState = st_prsKeyBegin;
      lineLen = line.length();
      for(pos = 0; pos < lineLen; pos++){
        ch = line.charAt(pos);
        switch(parseState){
          case st_prsKeyBegin: 
            if(Character.isWhitespace(ch)){
              if(ch == '='){
                retVal = false;
                break;
              }
            }else{
              startPos = pos;
              parseState = st_prsKeyName;
            }
          break;
          case st_prsKeyName:
            // The name ends at the first whitespace or '=', so a name can contain neither.
            if(Character.isWhitespace(ch) || ch == '='){
              mCurrentValueName = line.substring(startPos, pos);
              if(ch == '='){ // key was detected right,continue to next state data state
                parseState = st_prsTypeBegin; 
              }else{// continue to st_prsKeyEqual - next state expects an '=' char
                parseState = st_prsKeyEqualOnly; 
              }
            }
          break;
          case st_prsKeyEqualOnly:   
            if(ch == '='){ // got what we want, change current parse state
              parseState = st_prsTypeBegin;
            }else if (!Character.isWhitespace(ch)){
              retVal = false; // got something that is not a whitespace character since no equal 
                              // sign was seen -> illegal line
              break;
            }
          break;
          case st_prsTypeBegin:
            if(!Character.isWhitespace(ch)){
              if(SetCurrentType(ch)){
                parseState = st_prsTypeEqual;
              }
              else{
                retVal = false;
                break;
              }
            }
          break;
          case st_prsTypeEqual:
            if(ch == '/'){
              parseState = st_prsDataBegin;
            }
            else if(!Character.isWhitespace(ch)){
              retVal = false;
              break;
            }
          break;
          case st_prsDataBegin:
            if(!Character.isWhitespace(ch)){
              if(mCurrentType == TConfigValueType.CVT_STRING){
                if(ch == '"'){
                  parseState = st_prsStringData;
                  startPos = pos + 1; // data starts after the opening quote
                }
                else {
                  retVal = false;
                  break;
                }
              }else{
                // Numeric data runs to the next whitespace or the end of the line. Its digits are
                // checked only later, by AddValue.
                startPos = pos;
                parseState = st_prsStringDataEnd;
              }
            }
          break;
          case st_prsStringDataEnd:
            if(Character.isWhitespace(ch)){
              parseState = st_prsSameLineCmt;
              mCurrentValueData = line.substring(startPos, pos);
            }
          break;
          case st_prsStringData:
            if(ch == '"'){
              parseState = st_prsSameLineCmt;
              mCurrentValueData = line.substring(startPos, pos);
            }
          break;
          case st_prsSameLineCmt:
            if(!Character.isWhitespace(ch)){
              retVal = false;
              break;
            }
          break;
          default:
            WfLog.Err(module, "IsValue: Unknown parse state");
            return false;
        }
        // The breaks above only leave the switch; this check stops the scan at the first rejected
        // character.
        if(!retVal){
          break;
        }
      }
      // A line that never reached a key name holds only whitespace and is reported as an empty
      // line.
      if(parseState == st_prsKeyBegin){
        mEmptyLine = true;
        retVal = false;
      }
      else if(parseState == st_prsStringDataEnd){
        // Numeric data that ran to the end of the line was never cut off inside the loop.
        mCurrentValueData = line.substring(startPos, pos);
        retVal = true;
      }else if(parseState != st_prsSameLineCmt ){
        retVal = false;
      }
      return retVal;
    }
    
    /**
     * sets the current value type from its type letter (I, L or S)
     * @param ch
     * @return false if the letter is not a known type
     */
    private boolean SetCurrentType(char ch)
    {
      boolean retVal = true;
      switch(ch){
        case 'I':
          mCurrentType = TConfigValueType.CVT_INT32;
        break;
        case 'L':
          mCurrentType = TConfigValueType.CVT_INT64;
        break;
        case 'S':
          mCurrentType = TConfigValueType.CVT_STRING;
        break;
        default:
          retVal = false;
          
      }
      return retVal;
    }
    
    /**
     * 
     * @param line a line in config file
     * @return true if the line given is a header
     */
    private boolean IsHeader(final String line) throws WfException
    {
      // Only ' ' is skipped around the brackets, not tabs, and the text between them is kept
      // untrimmed. Example: "  [root/engine/main] " gives root/engine/main.
      int len = line.length();
      int pos;
      char ch;
      int headerStart = -1, headerEnd = -1;
      for(pos = 0; pos < len; pos++){
        ch = line.charAt(pos);
        if(ch == ' '){
          continue;
        }
        else if(ch == '['){  // start of header
          headerStart = pos;
          break;
        }
        else{ 
          return false; // corrupt header
        }
      }
      // if we reach this, then the line starts with '[' or holds only spaces.
      // note: the characters between '[' ']' may be spaces
      // find the char ']'
      for(pos = len - 1; pos > headerStart ; pos--){
        ch = line.charAt(pos);
        if(ch == ' '){
          continue;
        }
        else if(ch == ']'){
          headerEnd = pos;
          break;
        }
        else{  // corrupt header
          return false;
        }
      }
      if(headerEnd == -1){
        return false; // no closing bracket
      }
      String retVal = line.substring(headerStart + 1,headerEnd);
      // A bracketed line whose content does not start with mPath aborts the whole parse instead of
      // returning false.
      if(!retVal.startsWith(mPath)){
         LogErrorAndThrow(new StringBuilder(50)
                 .append("Got illegal path: ")
                 .append(mPath));
      }
      mCurrentHeader = retVal;
      return true;
    }
    
    /**
     * fetch node from the node map
     * @param fullPath a full path located inside the config tree
     * @return the node or null
     */
    private WfConfigKeyItf GetNodeByString(final String fullPath)
    {
      WfConfigKeyItf retVal = mNodes.get(fullPath);
      return retVal;
    }
    
    /**
     * reads the next line and advances the line counter
     * @return the line or null at end of file
     */
    private String GetNextLine() throws IOException
    {
      String retVal = null;
      // Counted before reading, so mCurrentLine is the 1-based number of the line just returned.
      // At end of file it is one past the last line.
      ++mCurrentLine;
      retVal = mFile.ReadLine();
      return retVal;
    }
    
    /**
     * appends the current line number
     * @param sb 
     */
    private void AppendLineInfo(StringBuilder sb){
      sb.append(" line: ").append(mCurrentLine);
    }
    
    /**
     * logs the message with line info and throws it
     * @param sb
     * @throws WfException 
     */
    private void LogErrorAndThrow(StringBuilder sb) throws WfException
    {
      // Always throws; callers rely on this to skip the code that follows the call.
      AppendLineInfo(sb);
      String out = sb.toString();
      WfLog.Err(module, out);
      throw new WfException(out);
    }
    
    //=============================class fields  =========================//
    
    private static String module = "WfConfig";
}
