package com.melvetia.antutil;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Target;
import org.apache.tools.ant.helper.ProjectHelper2;

public class DynamicTargetProjectHelper extends ProjectHelper2 {
	@Override
	public void parse(Project project, Object source) throws BuildException {
		System.out.println("Before helper.parse");
		super.parse(project, source);
		System.out.println("After helper.parse");
		// Added after parsing, and it depends on "test", which the parsed file must define. The
		// target has no tasks, so running "dtest" only runs "test". An imported file is parsed
		// too, so the target is added only once a project.
		if (!project.getTargets().containsKey("dtest")) {
			Target testTarget = createTarget("dtest", "test", "");
			project.addTarget(testTarget);
		}
	}
	
	 private Target createTarget(String name, String depends, String desc)
	 {
        Target target = new Target();
        target.setDescription(desc);
        target.setName(name);
        target.setDepends(depends);
		return target;
	}

}
