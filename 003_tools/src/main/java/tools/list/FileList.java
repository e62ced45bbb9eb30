package tools.list;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;

import tools.MyUtils;

/**
 * File browser panel: the path field on top, then a directory list and a file list filled from the
 * current path and filtered by exts.
 */
public class FileList extends ListPanel{

	private static final long serialVersionUID = -7784361157762841085L;

	//the current path
	private String path;
	
	//the extensions
	private String[] exts;
	
	//counts the reloads of the list data
	private int gen;
	
	//all components
	private JTextField pathTF;
	private JList dirlist;
	private JList filelist;
	
	
	
	
	
	public FileList(String startpath,String[] exts,int width,String chooseBText,String cancelBTex) throws IOException{
		super(chooseBText,cancelBTex);
		
		//get the path
		this.path=startpath;
		
		this.exts=exts;
		
		// The superclass sets lp only when it creates a choose button, so it is set here as well
		// for the listeners below.
		this.lp=this;
		
		
		//the north panel
		
		//the path text field
		pathTF=new JTextField(startpath);
		// Disabled so the path changes only by navigating; the text colour keeps the disabled text
		// readable.
		pathTF.setEnabled(false);
		pathTF.setDisabledTextColor(Color.black);
		add(pathTF,"North");
		
		
		
		
		//main panel
		
		//directory list
		dirlist=new JList();
		dirlist.setFixedCellWidth(width);
		dirlist.setForeground(Color.blue);
		dirlist.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));

		
		//file list
		filelist=new JList();
		if (width>0) filelist.setFixedCellWidth(width);
		filelist.setForeground(Color.black);
		filelist.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
		
		//a panel containing both lists
		JPanel listP=new JPanel(new GridBagLayout());
		GridBagConstraints gbc=new GridBagConstraints();
		gbc.anchor=GridBagConstraints.NORTH;
		gbc.weighty=0;
		gbc.weightx=0;
		MyUtils.addComp(listP,dirlist,gbc,1,1,10,10);
		MyUtils.addComp(listP,filelist,gbc,1,11,10,10);
		
		//add the panel containing both lists
		addList(listP);
		
		//listener to detect selected values
		dirlist.addMouseListener(new MouseAdapter() {
			// sind is the index of the previous click; a second click on the same entry opens it,
			// and any other click just records the new index.
			private int sind=-1;
		    public void mouseClicked(MouseEvent event) {
		        int ind=dirlist.getSelectedIndex();
		        if (ind==sind){
		        	String dir=(String)dirlist.getSelectedValue();
		        	if (dir.equals("..")){ //go to the dir above
		        		// Paths end with a separator, so the trailing one is cut before searching
		        		// for the parent's; "/a/b/" gives "/a/". If none is found the path stays.
		        		int i=path.substring(0,path.length()-1).lastIndexOf(MyUtils.getFileSep());
		        		if (i!=-1) path=path.substring(0,i)+MyUtils.getFileSep();
		        	}else{ //go down the dir
		        		path+=dir+MyUtils.getFileSep();
		        	}
		        	// Reset so the first click in the refreshed list does not count as a repeat.
		        	sind=-1;
		        	refresh();
		        }else{
		        	sind=ind;
		        }
		    }
		});
		

		//listener to detect selected values
		filelist.addMouseListener(new MouseAdapter() {
			private int sind=-1;
			private int sgen;
		    @Override
			public void mouseClicked(MouseEvent event) {
		        int ind=filelist.getSelectedIndex();
		        // With dbclick off every click chooses; otherwise only a repeated click on the
		        // same index does. The value sent is path plus file name.
		        if (el!=null && (!dbclick || (ind!=-1 && ind==sind && sgen==gen))){
		        	el.itemChoosen(new ListEvent(lp,getSelectedPath()+getSelectedValue(),getSelectedIndex()));
		        	sind=-1;
		        }else{
		        	sind=ind;
		        	sgen=gen;
		        }
		    }
		});
	}
	
	
	/**
	 * Moves to the file's directory and reloads first, because the name must be in the list data
	 * before it can be selected.
	 */
	public void selectFile(String fname){
		File f=new File(fname);
		String fn=MyUtils.getNameExt(f);
		path=MyUtils.getPath(f);
		refresh();
		filelist.setSelectedValue(fn,true);
	}
	
	
	//refresh the listdata
	@Override
	public void refresh(){
		gen++;
		pathTF.setText(path);
		File[] files=MyUtils.listFiles(path,exts);
		Vector fnames=new Vector();
		Vector dirs=new Vector();
		//insert the dir up sign
		dirs.add("..");
		// Without a listing only ".." is shown and the file list is empty.
		if (files!=null){
			//add all files and dirs
			for (int i=0;i<files.length;i++){
				if (files[i].isDirectory()){
					dirs.add(MyUtils.getNameExt(files[i]));
				}else{
					fnames.add(MyUtils.getNameExt(files[i]));
				}
			}
		}
		dirlist.setListData(dirs);
		dirlist.validate();
		filelist.setListData(fnames);
		filelist.validate();
	}
	
	//get the current path
	public String getSelectedPath(){
		return path;
	}
	
	//return the selected file
	@Override
	public String getSelectedValue(){
		return (String)filelist.getSelectedValue();
	}
	
	
	//return the selected values of all files
	@Override
	public String[] getSelectedValues(){
		Object[] values=filelist.getSelectedValues();
		return Arrays.copyOf(values,values.length,String[].class);
	}
	
	
	//return the selected index of the files
	@Override
	public int getSelectedIndex(){
		return filelist.getSelectedIndex();
	}

	
	//return the selected indeces of all files
	@Override
	public int[] getSelectedIndices(){
		return filelist.getSelectedIndices();
	}
}
